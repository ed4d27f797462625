// Stand-in for Minecraft's RecipeType (class_3956): crafting or smelting.
package net.minecraft;

public final class class_3956<T extends Recipe<?>> {
    /** CRAFTING */
    public static final class_3956<class_3955> field_17545 = new class_3956<>("crafting");
    /** SMELTING */
    public static final class_3956<class_3861> field_17546 = new class_3956<>("smelting");

    private final String name;

    private class_3956(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
