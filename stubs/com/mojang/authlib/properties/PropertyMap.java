// Stand-in for authlib's PropertyMap: a multimap from property name to the profile's properties.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    /** The properties stored under the name, in insertion order; empty (never null) when there are none. */
    public Collection<Property> get(String name) {
        List<Property> values = map.get(name);
        return values == null ? List.of() : List.copyOf(values);
    }

    public boolean put(String name, Property property) {
        return map.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
