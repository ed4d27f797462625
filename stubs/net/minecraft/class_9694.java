// Stand-in for Minecraft's CraftingRecipeInput (class_9694): a width x height grid of stacks, row by row.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9694 implements class_9695 {
    private final int width;
    private final int height;
    private final List<class_1799> stacks;

    private class_9694(int width, int height, List<class_1799> stacks) {
        this.width = width;
        this.height = height;
        this.stacks = stacks;
    }

    /** create: stacks row by row; missing or null cells are empty */
    public static class_9694 method_59986(int width, int height, List<class_1799> stacks) {
        // Keeps empty border rows and columns; Minecraft's create trims them.
        List<class_1799> cells = new ArrayList<>(width * height);
        for (int i = 0; i < width * height; i++) {
            class_1799 s = i < stacks.size() ? stacks.get(i) : null;
            cells.add(s == null ? class_1799.field_8037 : s);
        }
        return new class_9694(width, height, cells);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public class_1799 getStack(int x, int y) { return stacks.get(y * width + x); }

    @Override
    public class_1799 getStack(int slot) { return stacks.get(slot); }

    @Override
    public int size() { return stacks.size(); }
}
