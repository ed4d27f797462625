// Stand-in for Minecraft's Blocks (class_2246): every block the mod and the scenes use, registered in class_7923.field_41175.
package net.minecraft;

public final class class_2246 {
    private static final class_6862<class_2248> PICKAXE = class_3481.field_33715;
    private static final class_6862<class_2248> AXE = class_3481.field_33713;
    private static final class_6862<class_2248> SHOVEL = class_3481.field_33716;
    private static final class_6862<class_2248> HOE = class_3481.field_33714;
    private static final class_6862<class_2248> NEEDS_STONE = class_3481.field_33719;
    private static final class_6862<class_2248> NEEDS_IRON = class_3481.field_33718;
    private static final class_6862<class_2248> NEEDS_DIAMOND = class_3481.field_33717;

    // ---- air, fluids, portal ----
    public static final class_2248 field_10124 = reg(nonSolid("air", 0.0f).replaceable().dropsNothing()); // AIR
    public static final class_2248 field_10382 = reg(nonSolid("water", 100.0f).replaceable().dropsNothing()); // WATER
    public static final class_2248 field_10164 = reg(nonSolid("lava", 100.0f).replaceable().dropsNothing()); // LAVA
    public static final class_2248 NETHER_PORTAL = reg(nonSolid("nether_portal", -1.0f).dropsNothing());

    // ---- ground ----
    public static final class_2248 field_10340 = reg(solid("stone", 1.5f).requiresTool().tags(PICKAXE).drops("cobblestone", 1)); // STONE
    public static final class_2248 field_10445 = reg(solid("cobblestone", 2.0f).requiresTool().tags(PICKAXE)); // COBBLESTONE
    public static final class_2248 field_28888 = reg(solid("deepslate", 3.0f).requiresTool().tags(PICKAXE).drops("cobbled_deepslate", 1)); // DEEPSLATE
    public static final class_2248 field_29031 = reg(solid("cobbled_deepslate", 3.5f).requiresTool().tags(PICKAXE)); // COBBLED_DEEPSLATE
    public static final class_2248 field_10566 = reg(solid("dirt", 0.5f).tags(SHOVEL, class_3481.field_29822)); // DIRT
    public static final class_2248 field_10219 = reg(solid("grass_block", 0.6f).tags(SHOVEL, class_3481.field_29822).drops("dirt", 1)); // GRASS_BLOCK
    public static final class_2248 COARSE_DIRT = reg(solid("coarse_dirt", 0.5f).tags(SHOVEL, class_3481.field_29822));
    public static final class_2248 field_10362 = reg(solid("farmland", 0.6f).tags(SHOVEL).drops("dirt", 1)); // FARMLAND
    public static final class_2248 SAND = reg(solid("sand", 0.5f).tags(SHOVEL, class_3481.field_15466));
    /**
     * Always drops gravel; vanilla gravel sometimes drops flint instead.
     */
    public static final class_2248 GRAVEL = reg(solid("gravel", 0.6f).tags(SHOVEL));
    public static final class_2248 BEDROCK = reg(solid("bedrock", -1.0f));
    public static final class_2248 field_10540 = reg(solid("obsidian", 50.0f).requiresTool().tags(PICKAXE, NEEDS_DIAMOND)); // OBSIDIAN
    public static final class_2248 field_10515 = reg(solid("netherrack", 0.4f).requiresTool().tags(PICKAXE)); // NETHERRACK
    public static final class_2248 field_10114 = reg(solid("soul_sand", 0.5f).tags(SHOVEL)); // SOUL_SAND
    /**
     * Drops the block itself; vanilla glowstone drops 2 to 4 glowstone dust.
     */
    public static final class_2248 field_10171 = reg(solid("glowstone", 0.3f)); // GLOWSTONE
    /**
     * Nothing is left behind; vanilla ice can turn into water when broken.
     */
    public static final class_2248 field_10295 = reg(solid("ice", 0.5f).tags(PICKAXE).dropsNothing()); // ICE
    /**
     * Drops the block itself; vanilla snow blocks drop 4 snowballs.
     */
    public static final class_2248 field_10491 = reg(solid("snow_block", 0.2f).requiresTool().tags(SHOVEL)); // SNOW_BLOCK
    public static final class_2248 field_37568 = reg(solid("sculk", 0.2f).tags(HOE)); // SCULK

    // ---- trees and plants ----
    public static final class_2248 OAK_LOG = reg(solid("oak_log", 2.0f).tags(class_3481.field_15475, AXE));
    public static final class_2248 BIRCH_LOG = reg(solid("birch_log", 2.0f).tags(class_3481.field_15475, AXE));
    public static final class_2248 SPRUCE_LOG = reg(solid("spruce_log", 2.0f).tags(class_3481.field_15475, AXE));
    public static final class_2248 OAK_PLANKS = reg(solid("oak_planks", 2.0f).tags(class_3481.field_15471, AXE));
    public static final class_2248 BIRCH_PLANKS = reg(solid("birch_planks", 2.0f).tags(class_3481.field_15471, AXE));
    public static final class_2248 SPRUCE_PLANKS = reg(solid("spruce_planks", 2.0f).tags(class_3481.field_15471, AXE));
    /**
     * Leaves drop nothing here; vanilla leaves can drop saplings and sticks by chance.
     */
    public static final class_2248 OAK_LEAVES = reg(solid("oak_leaves", 0.2f).tags(class_3481.field_15503, HOE).dropsNothing());
    public static final class_2248 BIRCH_LEAVES = reg(solid("birch_leaves", 0.2f).tags(class_3481.field_15503, HOE).dropsNothing());
    public static final class_2248 SPRUCE_LEAVES = reg(solid("spruce_leaves", 0.2f).tags(class_3481.field_15503, HOE).dropsNothing());
    public static final class_2248 OAK_SAPLING = reg(nonSolid("oak_sapling", 0.0f).tags(class_3481.field_15462));
    public static final class_2248 DANDELION = reg(nonSolid("dandelion", 0.0f).tags(class_3481.field_20339));
    public static final class_2248 POPPY = reg(nonSolid("poppy", 0.0f).tags(class_3481.field_20339));
    /**
     * Vanilla short grass sometimes drops wheat seeds; here it never drops anything.
     */
    public static final class_2248 field_10214 = reg(nonSolid("short_grass", 0.0f).replaceable().dropsNothing()); // SHORT_GRASS
    public static final class_2248 field_10479 = reg(nonSolid("tall_grass", 0.0f).replaceable().dropsNothing()); // TALL_GRASS
    public static final class_2248 field_10424 = reg(nonSolid("sugar_cane", 0.0f)); // SUGAR_CANE
    public static final class_2248 field_10029 = reg(solid("cactus", 0.4f)); // CACTUS
    public static final class_2248 field_46282 = reg(solid("pumpkin", 1.0f).tags(AXE)); // PUMPKIN
    /**
     * Drops the block itself; vanilla melons drop 3 to 7 slices.
     */
    public static final class_2248 field_46283 = reg(solid("melon", 1.0f).tags(AXE)); // MELON

    // ---- crops (their items are the seeds, see class_1802) ----
    public static final class_2248 field_10293 = reg(new class_2302("wheat", "wheat_seeds", "wheat")); // WHEAT
    public static final class_2248 CARROTS = reg(new class_2302("carrots", "carrot", "carrot"));
    public static final class_2248 POTATOES = reg(new class_2302("potatoes", "potato", "potato"));
    public static final class_2248 BEETROOTS = reg(new class_2302("beetroots", "beetroot_seeds", "beetroot"));

    // ---- ores and mineral blocks ----
    public static final class_2248 COAL_ORE = reg(solid("coal_ore", 3.0f).requiresTool().tags(PICKAXE, class_3481.field_29193).drops("coal", 1));
    public static final class_2248 IRON_ORE = reg(solid("iron_ore", 3.0f).requiresTool().tags(PICKAXE, NEEDS_STONE, class_3481.field_28988).drops("raw_iron", 1));
    public static final class_2248 GOLD_ORE = reg(solid("gold_ore", 3.0f).requiresTool().tags(PICKAXE, NEEDS_IRON, class_3481.field_23062).drops("raw_gold", 1));
    public static final class_2248 DIAMOND_ORE = reg(solid("diamond_ore", 3.0f).requiresTool().tags(PICKAXE, NEEDS_IRON, class_3481.field_28989).drops("diamond", 1));
    /**
     * A fixed 2 nuggets; vanilla drops 2 to 6.
     */
    public static final class_2248 field_23077 = reg(solid("nether_gold_ore", 3.0f).requiresTool().tags(PICKAXE, class_3481.field_23062).drops("gold_nugget", 2)); // NETHER_GOLD_ORE
    public static final class_2248 field_10213 = reg(solid("nether_quartz_ore", 3.0f).requiresTool().tags(PICKAXE).drops("quartz", 1)); // NETHER_QUARTZ_ORE
    public static final class_2248 field_22109 = reg(solid("ancient_debris", 30.0f).requiresTool().tags(PICKAXE, NEEDS_DIAMOND)); // ANCIENT_DEBRIS
    public static final class_2248 field_10085 = reg(solid("iron_block", 5.0f).requiresTool().tags(PICKAXE, NEEDS_STONE)); // IRON_BLOCK
    public static final class_2248 field_10205 = reg(solid("gold_block", 3.0f).requiresTool().tags(PICKAXE, NEEDS_IRON)); // GOLD_BLOCK
    public static final class_2248 field_10201 = reg(solid("diamond_block", 5.0f).requiresTool().tags(PICKAXE, NEEDS_IRON)); // DIAMOND_BLOCK

    // ---- built and functional blocks ----
    public static final class_2248 field_10033 = reg(solid("glass", 0.3f).dropsNothing()); // GLASS
    public static final class_2248 field_10104 = reg(solid("bricks", 2.0f).requiresTool().tags(PICKAXE)); // BRICKS
    /**
     * Drops the block itself; vanilla bookshelves drop 3 books.
     */
    public static final class_2248 field_10504 = reg(solid("bookshelf", 1.5f).tags(AXE)); // BOOKSHELF
    public static final class_2248 field_9980 = reg(solid("crafting_table", 2.5f).tags(AXE)); // CRAFTING_TABLE
    /**
     * Furnace, smoker and blast furnace share one block entity class here; vanilla gives each its
     * own.
     */
    public static final class_2248 field_10181 = reg(solid("furnace", 3.5f).requiresTool().tags(PICKAXE).blockEntity(class_2609::new)); // FURNACE
    public static final class_2248 field_16333 = reg(solid("smoker", 3.5f).requiresTool().tags(PICKAXE).blockEntity(class_2609::new)); // SMOKER
    public static final class_2248 field_16334 = reg(solid("blast_furnace", 3.5f).requiresTool().tags(PICKAXE).blockEntity(class_2609::new)); // BLAST_FURNACE
    public static final class_2248 field_10034 = reg(solid("chest", 2.5f).tags(AXE).blockEntity(ChestBlockEntity::new)); // CHEST
    /**
     * Trapped chest and barrel reuse the chest block entity; vanilla has separate ones.
     */
    public static final class_2248 field_10380 = reg(solid("trapped_chest", 2.5f).tags(AXE).blockEntity(ChestBlockEntity::new)); // TRAPPED_CHEST
    public static final class_2248 field_16328 = reg(solid("barrel", 2.5f).tags(AXE).blockEntity(ChestBlockEntity::new)); // BARREL
    /**
     * Has no block entity here, unlike vanilla's ender chest.
     */
    public static final class_2248 field_10443 = reg(solid("ender_chest", 22.5f).requiresTool().tags(PICKAXE).drops("obsidian", 8)); // ENDER_CHEST
    public static final class_2248 field_10485 = reg(solid("enchanting_table", 5.0f).requiresTool().tags(PICKAXE)); // ENCHANTING_TABLE
    public static final class_2248 field_10535 = reg(solid("anvil", 5.0f).requiresTool().tags(PICKAXE)); // ANVIL
    public static final class_2248 field_10260 = reg(solid("spawner", 5.0f).requiresTool().tags(PICKAXE).dropsNothing()); // SPAWNER
    public static final class_2248 field_10336 = reg(nonSolid("torch", 0.0f)); // TORCH
    public static final class_2248 RED_BED = reg(solid("red_bed", 0.2f).tags(class_3481.field_16443));
    public static final class_2248 WHITE_BED = reg(solid("white_bed", 0.2f).tags(class_3481.field_16443));

    /** Loads this class (and so registers every block). */
    public static void bootstrap() {
    }

    private static class_2248 solid(String id, float hardness) { return new class_2248(id, hardness, true); }

    private static class_2248 nonSolid(String id, float hardness) { return new class_2248(id, hardness, false); }

    private static class_2248 reg(class_2248 block) {
        class_7923.field_41175.register(block.getId(), block);
        return block;
    }
}
