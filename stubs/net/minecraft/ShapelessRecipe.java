// Stand-in for Minecraft's ShapelessRecipe: each ingredient once, anywhere in the grid, nothing else.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

public final class ShapelessRecipe implements class_3955 {
    private final List<class_1856> ingredients;
    private final class_1799 result;

    public ShapelessRecipe(class_1799 result, class_1856... ingredients) {
        this.ingredients = List.of(ingredients);
        this.result = result;
    }

    @Override
    public boolean matches(class_9694 input, class_1937 world) {
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            if (!input.getStack(i).method_7960()) stacks.add(input.getStack(i));
        }
        return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
    }

    /** Gives stacks from index on each a distinct unused ingredient that accepts it. */
    private boolean assign(List<class_1799> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int j = 0; j < ingredients.size(); j++) {
            if (used[j] || !ingredients.get(j).method_8093(stacks.get(index))) continue;
            used[j] = true;
            if (assign(stacks, index + 1, used)) return true;
            used[j] = false;
        }
        return false;
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_5455 registries) { return result.method_7972(); }

    @Override
    public class_9887 method_61671() { return new class_9887(ingredients, IntList.of()); }
}
