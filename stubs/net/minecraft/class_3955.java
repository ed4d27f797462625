// Stand-in for Minecraft's CraftingRecipe (class_3955): a recipe made on a crafting grid.
package net.minecraft;

public interface class_3955 extends Recipe<class_9694> {
    @Override
    default class_3956<?> method_17716() { return class_3956.field_17545; }
}
