// Stand-in for Minecraft's ShapedRecipe (class_1869): a pattern of ingredients that may sit anywhere in the grid, or mirrored.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class class_1869 implements class_3955 {
    private final int width;
    private final int height;
    /** Row by row, width * height cells; null is an empty cell. */
    private final List<class_1856> pattern;
    private final class_1799 result;

    public class_1869(int width, int height, List<class_1856> pattern, class_1799 result) {
        if (width < 1 || width > 3 || height < 1 || height > 3 || pattern.size() != width * height) {
            throw new IllegalArgumentException("Bad pattern " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pattern = Collections.unmodifiableList(new ArrayList<>(pattern));
        this.result = result;
    }

    /** Rows of equal length; a space is an empty cell, other characters are looked up in key. */
    public static class_1869 of(class_1799 result, Map<Character, class_1856> key, String... rows) {
        List<class_1856> cells = new ArrayList<>();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                if (c == ' ') {
                    cells.add(null);
                } else {
                    class_1856 ing = key.get(c);
                    if (ing == null) throw new IllegalArgumentException("No ingredient for '" + c + "'");
                    cells.add(ing);
                }
            }
        }
        // Row widths are only checked through the total cell count; Minecraft rejects any row of
        // differing width.
        return new class_1869(rows[0].length(), rows.length, cells, result);
    }

    /** getWidth */
    public int method_8150() { return width; }

    /** getHeight */
    public int method_8158() { return height; }

    @Override
    public boolean matches(class_9694 input, class_1937 world) {
        for (int oy = 0; oy + height <= input.getHeight(); oy++) {
            for (int ox = 0; ox + width <= input.getWidth(); ox++) {
                if (matchesAt(input, ox, oy, false) || matchesAt(input, ox, oy, true)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(class_9694 input, int ox, int oy, boolean mirrored) {
        for (int y = 0; y < input.getHeight(); y++) {
            for (int x = 0; x < input.getWidth(); x++) {
                class_1799 stack = input.getStack(x, y);
                int px = x - ox;
                int py = y - oy;
                class_1856 ing = null;
                if (px >= 0 && px < width && py >= 0 && py < height) {
                    ing = pattern.get(py * width + (mirrored ? width - 1 - px : px));
                }
                if (ing == null ? !stack.method_7960() : !ing.method_8093(stack)) return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_5455 registries) { return result.method_7972(); }

    /** One ingredient per filled cell, placed at the same cell of the 3x3 grid (top left). */
    @Override
    public class_9887 method_61671() {
        List<class_1856> ingredients = new ArrayList<>();
        IntArrayList slots = new IntArrayList();
        for (int i = 0; i < 9; i++) slots.add(-1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                class_1856 ing = pattern.get(y * width + x);
                if (ing == null) continue;
                slots.set(y * 3 + x, ingredients.size());
                ingredients.add(ing);
            }
        }
        return new class_9887(ingredients, slots);
    }
}
