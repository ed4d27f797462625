// Stand-in for Minecraft's Ingredient (class_1856): accepts a set of items, or the block items of a block tag.
package net.minecraft;

import java.util.Set;

public final class class_1856 {
    private final Set<class_1792> items;
    private final class_6862<class_2248> tag;

    private class_1856(Set<class_1792> items, class_6862<class_2248> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static class_1856 ofItems(class_1792... items) { return new class_1856(Set.of(items), null); }

    /** Any block item whose block has the tag (planks, logs ...). */
    public static class_1856 ofTag(class_6862<class_2248> blockTag) { return new class_1856(Set.of(), blockTag); }

    /** test */
    public boolean method_8093(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        class_1792 item = stack.method_7909();
        if (items.contains(item)) return true;
        // Uses the item's block tags; Minecraft ingredients use item tags.
        return tag != null && item instanceof class_1747 blockItem && blockItem.getBlock().isIn(tag);
    }

    @Override
    public String toString() { return tag != null ? tag.toString() : items.toString(); }
}
