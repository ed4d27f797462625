// Stand-in for Minecraft's Recipe: what crafting and smelting recipes have in common.
package net.minecraft;

public interface Recipe<I extends class_9695> {
    boolean matches(I input, class_1937 world);

    /** craft: a fresh copy of the result */
    class_1799 method_8116(I input, class_5455 registries);

    /** getType */
    class_3956<?> method_17716();

    /** getIngredientPlacement */
    class_9887 method_61671();
}
