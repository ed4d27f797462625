// Stand-in for Minecraft's IngredientPlacement (class_9887): a recipe's ingredients and where they go in the 3x3 grid.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

public final class class_9887 {
    private final List<class_1856> ingredients;
    private final IntList placementSlots;

    /** placementSlots: 3x3 grid slot (row * 3 + column) to ingredient index, -1 for empty; empty list = shapeless. */
    public class_9887(List<class_1856> ingredients, IntList placementSlots) {
        this.ingredients = List.copyOf(ingredients);
        this.placementSlots = IntList.of(placementSlots.toIntArray());
    }

    /** getIngredients */
    public List<class_1856> method_64675() { return ingredients; }

    /** getPlacementSlots */
    public IntList method_65800() { return placementSlots; }
}
