// Stand-in for Minecraft's DefaultedList (class_2371): a fixed-size list whose empty cells hold a default value.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> cells;
    private final E defaultValue;

    private class_2371(List<E> cells, E defaultValue) {
        this.cells = cells;
        this.defaultValue = defaultValue;
    }

    /** ofSize: size cells, each holding defaultValue */
    public static <E> class_2371<E> ofSize(int size, E defaultValue) {
        // Minecraft rejects a null default; this stub accepts one.
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override
    public E get(int index) { return cells.get(index); }

    /** A null value stores the default. */
    @Override
    public E set(int index, E value) { return cells.set(index, value == null ? defaultValue : value); }

    @Override
    public int size() { return cells.size(); }

    /** Resets every cell to the default (the size stays). */
    @Override
    public void clear() {
        for (int i = 0; i < cells.size(); i++) cells.set(i, defaultValue);
    }
}
