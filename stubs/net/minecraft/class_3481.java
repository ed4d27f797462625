// Stand-in for Minecraft's BlockTags (class_3481): the block tags the mod and the stand-in blocks use.
package net.minecraft;

/**
 * Each key here holds only its name and no registry. In Minecraft, BlockTags keys are bound to the
 * block registry, and a tag's members are loaded from data packs rather than declared in code.
 */
public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = class_6862.of("logs");
    public static final class_6862<class_2248> field_15471 = class_6862.of("planks");
    public static final class_6862<class_2248> field_15503 = class_6862.of("leaves");
    public static final class_6862<class_2248> field_15462 = class_6862.of("saplings");
    public static final class_6862<class_2248> field_20339 = class_6862.of("flowers");
    public static final class_6862<class_2248> field_15466 = class_6862.of("sand");
    public static final class_6862<class_2248> field_29822 = class_6862.of("dirt");
    public static final class_6862<class_2248> field_16443 = class_6862.of("beds");
    public static final class_6862<class_2248> field_29193 = class_6862.of("coal_ores");
    public static final class_6862<class_2248> field_29195 = class_6862.of("copper_ores");
    public static final class_6862<class_2248> field_28989 = class_6862.of("diamond_ores");
    public static final class_6862<class_2248> field_23062 = class_6862.of("gold_ores");
    public static final class_6862<class_2248> field_28988 = class_6862.of("iron_ores");
    public static final class_6862<class_2248> field_28991 = class_6862.of("lapis_ores");
    public static final class_6862<class_2248> field_28990 = class_6862.of("redstone_ores");
    public static final class_6862<class_2248> field_29194 = class_6862.of("emerald_ores");
    public static final class_6862<class_2248> field_33713 = class_6862.of("mineable/axe");
    public static final class_6862<class_2248> field_33714 = class_6862.of("mineable/hoe");
    public static final class_6862<class_2248> field_33715 = class_6862.of("mineable/pickaxe");
    public static final class_6862<class_2248> field_33716 = class_6862.of("mineable/shovel");
    public static final class_6862<class_2248> field_33717 = class_6862.of("needs_diamond_tool");
    public static final class_6862<class_2248> field_33718 = class_6862.of("needs_iron_tool");
    public static final class_6862<class_2248> field_33719 = class_6862.of("needs_stone_tool");
}
