// Stand-in for Minecraft's SmeltingRecipe (class_3861): one input item turned into a result in a furnace.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

public final class class_3861 implements Recipe<class_9696> {
    private final class_1856 input;
    private final class_1799 result;
    private final int cookTime;

    /**
     * No experience or category here, unlike Minecraft's smelting recipe.
     */
    public class_3861(class_1856 input, class_1799 result, int cookTime) {
        this.input = input;
        this.result = result;
        this.cookTime = cookTime;
    }

    @Override
    public boolean matches(class_9696 stack, class_1937 world) { return input.method_8093(stack.item()); }

    /** craft(SingleStackRecipeInput, registries): a copy of the result */
    public class_1799 method_59998(class_9696 stack, class_5455 registries) { return result.method_7972(); }

    @Override
    public class_1799 method_8116(class_9696 stack, class_5455 registries) { return result.method_7972(); }

    @Override
    public class_3956<?> method_17716() { return class_3956.field_17546; }

    @Override
    public class_9887 method_61671() { return new class_9887(List.of(input), IntList.of(0)); }

    /** Ticks of burning needed for one item. */
    public int getCookTime() { return cookTime; }
}
