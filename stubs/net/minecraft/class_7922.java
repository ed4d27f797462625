// Stand-in for Minecraft's DefaultedRegistry (class_7922): ids to values in registration order, with a default entry.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_7922<T> implements Iterable<T> {
    private final class_2960 defaultId;
    private final Runnable bootstrap;
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    /** bootstrap fills the registry the first time it is read (it runs the class that registers the values). */
    public class_7922(String defaultId, Runnable bootstrap) {
        this.defaultId = class_2960.method_60654(defaultId);
        this.bootstrap = bootstrap;
    }

    public void register(String id, T value) {
        class_2960 key = class_2960.method_60654(id);
        if (byId.containsKey(key)) throw new IllegalStateException("Duplicate registry id " + key);
        byId.put(key, value);
        ids.put(value, key);
        values.add(value);
    }

    /** getId: the default id for an unregistered value */
    public class_2960 method_10221(T value) {
        bootstrap.run();
        class_2960 id = ids.get(value);
        return id == null ? defaultId : id;
    }

    /** getEntry: empty for an unknown id */
    public Optional<class_6880<T>> method_10223(class_2960 id) {
        bootstrap.run();
        T value = byId.get(id);
        return value == null ? Optional.empty() : Optional.of(new class_6880<>(value));
    }

    public List<T> values() {
        bootstrap.run();
        return Collections.unmodifiableList(values);
    }

    @Override
    public Iterator<T> iterator() { return values().iterator(); }
}
