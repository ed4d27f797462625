// Stand-in for Minecraft's Registries (class_7923): the block and item registries.
package net.minecraft;

public final class class_7923 {
    /** BLOCK: filled by class_2246 */
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air", () -> class_2246.bootstrap());
    /** ITEM: filled by class_1802 */
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air", () -> class_1802.bootstrap());
}
