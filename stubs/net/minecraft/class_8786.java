// Stand-in for Minecraft's RecipeEntry (class_8786): a recipe with its id.
package net.minecraft;

public record class_8786<T extends Recipe<?>>(class_2960 id, T comp_1933) {
}
