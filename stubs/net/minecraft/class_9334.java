// Stand-in for Minecraft's DataComponentTypes (class_9334): only the food component.
package net.minecraft;

public final class class_9334 {
    /** FOOD: ItemStack.get gives the item's class_4174 or null */
    public static final ComponentType<class_4174> field_50075 = new ComponentType<>("food");
}
