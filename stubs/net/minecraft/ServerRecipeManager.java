// Stand-in for Minecraft's ServerRecipeManager: the crafting and smelting recipes the jobs use, and matching.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ServerRecipeManager {
    private static final ServerRecipeManager INSTANCE = new ServerRecipeManager();

    private final List<class_8786<?>> recipes = new ArrayList<>();

    /** The one manager every world hands out. */
    public static ServerRecipeManager get() { return INSTANCE; }

    /**
     * Recipes are a fixed list built here, where Minecraft's manager loads them from data packs,
     * so only these exist.
     */
    private ServerRecipeManager() {
        class_1856 planks = class_1856.ofTag(class_3481.field_15471);
        class_1856 stick = ingredient("stick");

        // planks: the exact kind first, so a grid of birch logs matches birch planks
        add("birch_planks", new ShapelessRecipe(stack("birch_planks", 4), ingredient("birch_log")));
        add("spruce_planks", new ShapelessRecipe(stack("spruce_planks", 4), ingredient("spruce_log")));
        add("oak_planks", new ShapelessRecipe(stack("oak_planks", 4), class_1856.ofTag(class_3481.field_15475)));

        add("stick", class_1869.of(stack("stick", 4), Map.of('#', planks), "#", "#"));
        add("crafting_table", class_1869.of(stack("crafting_table", 1), Map.of('#', planks), "##", "##"));
        add("chest", class_1869.of(stack("chest", 1), Map.of('#', planks), "###", "# #", "###"));
        // Only cobblestone and cobbled deepslate, while Minecraft's furnace also accepts
        // blackstone.
        add("furnace", class_1869.of(stack("furnace", 1), Map.of('#', ingredient("cobblestone", "cobbled_deepslate")),
                "###", "# #", "###"));
        add("torch", class_1869.of(stack("torch", 4), Map.of('C', ingredient("coal", "charcoal"), '#', stick), "C", "#"));
        add("bread", class_1869.of(stack("bread", 1), Map.of('W', ingredient("wheat")), "WWW"));
        add("flint_and_steel", new ShapelessRecipe(stack("flint_and_steel", 1), ingredient("iron_ingot"), ingredient("flint")));

        String[] materials = {"wooden", "stone", "iron", "golden", "diamond"};
        // Stone tools likewise take no blackstone, unlike Minecraft's stone tool materials.
        class_1856[] heads = {planks, ingredient("cobblestone", "cobbled_deepslate"), ingredient("iron_ingot"),
                ingredient("gold_ingot"), ingredient("diamond")};
        for (int i = 0; i < materials.length; i++) {
            String m = materials[i];
            Map<Character, class_1856> key = Map.of('X', heads[i], '#', stick);
            add(m + "_pickaxe", class_1869.of(stack(m + "_pickaxe", 1), key, "XXX", " # ", " # "));
            add(m + "_axe", class_1869.of(stack(m + "_axe", 1), key, "XX", "X#", " #"));
            add(m + "_shovel", class_1869.of(stack(m + "_shovel", 1), key, "X", "#", "#"));
            add(m + "_hoe", class_1869.of(stack(m + "_hoe", 1), key, "XX", " #", " #"));
            add(m + "_sword", class_1869.of(stack(m + "_sword", 1), key, "X", "X", "#"));
        }

        smelt("iron_ingot", ingredient("raw_iron"));
        smelt("gold_ingot", ingredient("raw_gold"));
        smelt("cooked_beef", ingredient("beef"));
        smelt("cooked_porkchop", ingredient("porkchop"));
        smelt("cooked_chicken", ingredient("chicken"));
        smelt("cooked_mutton", ingredient("mutton"));
        smelt("baked_potato", ingredient("potato"));
        smelt("glass", ingredient("sand"));
        smelt("stone", ingredient("cobblestone"));
        smelt("charcoal", class_1856.ofTag(class_3481.field_15475));
    }

    /** values: every recipe */
    public Collection<class_8786<?>> method_8126() { return Collections.unmodifiableList(recipes); }

    /** getFirstMatch: the first recipe of the type that matches the input */
    @SuppressWarnings("unchecked")
    public <I extends class_9695, T extends Recipe<I>> Optional<class_8786<T>> method_8132(class_3956<T> type, I input, class_1937 world) {
        for (class_8786<?> entry : recipes) {
            if (entry.comp_1933().method_17716() != type) continue;
            class_8786<T> typed = (class_8786<T>) entry;
            if (typed.comp_1933().matches(input, world)) return Optional.of(typed);
        }
        return Optional.empty();
    }

    private void add(String id, class_3955 recipe) {
        recipes.add(new class_8786<>(class_2960.method_60654(id), recipe));
    }

    private void smelt(String resultId, class_1856 input) {
        recipes.add(new class_8786<>(class_2960.method_60654(resultId + "_from_smelting"),
                new class_3861(input, stack(resultId, 1), 200)));
    }

    private static class_1856 ingredient(String... ids) {
        class_1792[] items = new class_1792[ids.length];
        for (int i = 0; i < ids.length; i++) items[i] = class_1802.byId(ids[i]);
        return class_1856.ofItems(items);
    }

    private static class_1799 stack(String id, int count) { return new class_1799(class_1802.byId(id), count); }
}
