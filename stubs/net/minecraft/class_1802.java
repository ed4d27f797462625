// Stand-in for Minecraft's Items (class_1802): every item of the stand-in, registered in class_7923.field_41178.
package net.minecraft;

import java.util.Set;

public final class class_1802 {
    /** Blocks that have no item of their own (crops get their seeds below). */
    private static final Set<String> NO_ITEM = Set.of("air", "water", "lava", "nether_portal");

    public static final class_1792 AIR = register(new class_1792("air"));

    static {
        for (class_2248 block : class_7923.field_41175.values()) {
            if (NO_ITEM.contains(block.getId()) || block instanceof class_2302) continue;
            class_1747 item = new class_1747(block.getId(), block);
            if (block.isIn(class_3481.field_16443)) item.maxCount(1);
            register(item);
        }
    }

    /** CRAFTING_TABLE */
    public static final class_1792 field_8465 = byId("crafting_table");

    static {
        // seeds and crops: the seed items place the crop blocks
        register(new class_1747("wheat_seeds", class_2246.field_10293));
        register(new class_1747("carrot", class_2246.CARROTS).food(3, 3.6f));
        register(new class_1747("potato", class_2246.POTATOES).food(1, 0.6f));
        register(new class_1747("beetroot_seeds", class_2246.BEETROOTS));
        register(new class_1792("wheat"));
        register(new class_1792("beetroot").food(1, 1.2f));

        // materials
        for (String id : new String[] {"stick", "coal", "charcoal", "raw_iron", "iron_ingot", "raw_gold", "gold_ingot",
                "gold_nugget", "diamond", "quartz", "flint", "bone", "string", "gunpowder", "feather", "leather"}) {
            register(new class_1792(id));
        }
        register(new class_1792("bucket").maxCount(16));
        register(new class_1792("ender_pearl").maxCount(16));
        register(new class_1792("flint_and_steel").maxCount(1));

        // tools: tiers wood, stone, iron, gold, diamond, netherite
        String[] materials = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
        int[] tiers = {0, 1, 2, 0, 3, 4};
        float[] swordDamage = {4, 5, 6, 4, 7, 8};
        float[] axeDamage = {7, 9, 9, 7, 9, 10};
        float[] pickaxeDamage = {2, 3, 4, 2, 5, 6};
        float[] shovelDamage = {2.5f, 3.5f, 4.5f, 2.5f, 5.5f, 6.5f};
        for (int i = 0; i < materials.length; i++) {
            String m = materials[i];
            register(new class_1792(m + "_sword").tool(class_1792.ToolKind.SWORD, tiers[i], swordDamage[i]));
            register(new class_1792(m + "_pickaxe").tool(class_1792.ToolKind.PICKAXE, tiers[i], pickaxeDamage[i]));
            register(new class_1792(m + "_axe").tool(class_1792.ToolKind.AXE, tiers[i], axeDamage[i]));
            register(new class_1792(m + "_shovel").tool(class_1792.ToolKind.SHOVEL, tiers[i], shovelDamage[i]));
            register(new class_1792(m + "_hoe").tool(class_1792.ToolKind.HOE, tiers[i], 1));
        }

        // armor
        for (String m : new String[] {"leather", "iron", "golden", "diamond"}) {
            for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
                register(new class_1792(m + "_" + piece).maxCount(1));
            }
        }

        // food
        register(new class_1792("bread").food(5, 6.0f));
        register(new class_1792("apple").food(4, 2.4f));
        register(new class_1792("baked_potato").food(5, 6.0f));
        register(new class_1792("beef").food(3, 1.8f));
        register(new class_1792("cooked_beef").food(8, 12.8f));
        register(new class_1792("porkchop").food(3, 1.8f));
        register(new class_1792("cooked_porkchop").food(8, 12.8f));
        register(new class_1792("chicken").food(2, 1.2f));
        register(new class_1792("cooked_chicken").food(6, 7.2f));
        register(new class_1792("mutton").food(2, 1.2f));
        register(new class_1792("cooked_mutton").food(6, 9.6f));
        register(new class_1792("rotten_flesh").food(4, 0.8f));
    }

    /** Loads this class (and so registers every item). */
    public static void bootstrap() {
    }

    /** The item registered under a path such as "oak_log"; throws for an unknown id. */
    public static class_1792 byId(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id))
                .comp_349();
    }

    private static class_1792 register(class_1792 item) {
        class_7923.field_41178.register(item.getId(), item);
        return item;
    }
}
