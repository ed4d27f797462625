// Stand-in for Minecraft's Block (class_2248): id, hardness, solidity, tool need, tags, item, drops, block entity.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class class_2248 {
    private final String id;
    private final float hardness;
    private final boolean solid;
    private final class_2680 defaultState;
    private final Set<class_6862<class_2248>> tags = new HashSet<>();
    private boolean toolRequired;
    private boolean replaceable;
    /** Item id dropped instead of the block's own item; "" drops nothing; null drops the own item. */
    private String dropId;
    private int dropCount = 1;
    private Function<class_2338, class_2586> blockEntityFactory;
    /** Set by class_1747 when the block's item is made. */
    class_1792 item;

    public class_2248(String id, float hardness, boolean solid) {
        this.id = id;
        this.hardness = hardness;
        this.solid = solid;
        this.defaultState = new class_2680(this, 0);
    }

    // ---- set up by class_2246 ----

    @SafeVarargs
    final class_2248 tags(class_6862<class_2248>... blockTags) {
        for (class_6862<class_2248> tag : blockTags) tags.add(tag);
        return this;
    }

    class_2248 requiresTool() {
        toolRequired = true;
        return this;
    }

    class_2248 replaceable() {
        replaceable = true;
        return this;
    }

    class_2248 drops(String itemId, int count) {
        dropId = itemId;
        dropCount = count;
        return this;
    }

    class_2248 dropsNothing() {
        dropId = "";
        return this;
    }

    class_2248 blockEntity(Function<class_2338, class_2586> factory) {
        blockEntityFactory = factory;
        return this;
    }

    // ---- queries ----

    public String getId() { return id; }

    /** Negative for blocks that cannot be broken (bedrock, portals). */
    public float getHardness() { return hardness; }

    public boolean isSolid() { return solid; }

    /** Needs a suitable tool (see class_1799.method_7951) to drop anything. */
    public boolean isToolRequired() { return toolRequired; }

    public boolean isIn(class_6862<class_2248> tag) { return tags.contains(tag); }

    /** Lowest tool tier that harvests it: 0 wood/gold, 1 stone, 2 iron, 3 diamond. */
    public int getRequiredTier() {
        if (isIn(class_3481.field_33717)) return 3;
        if (isIn(class_3481.field_33718)) return 2;
        if (isIn(class_3481.field_33719)) return 1;
        return 0;
    }

    public class_2680 getDefaultState() { return defaultState; }

    /** The block's item; class_1802.AIR for blocks without one (fluids, portals). */
    public class_1792 asItem() {
        class_1802.bootstrap();
        return item == null ? class_1802.AIR : item;
    }

    /** getBlockFromItem: the placed block of a block item, AIR for any other item. */
    public static class_2248 method_9503(class_1792 item) {
        if (item instanceof class_1747 blockItem) return blockItem.getBlock();
        return class_2246.field_10124;
    }

    /** What breaking this state with the given tool (may be empty) drops. */
    public List<class_1799> getDrops(class_2680 state, class_1799 tool) {
        // Drops here are fixed per block; vanilla reads them from loot tables, where Fortune and
        // Silk Touch change them.
        List<class_1799> drops = new ArrayList<>();
        if (toolRequired && (tool == null || !tool.method_7951(state))) return drops;
        if ("".equals(dropId)) return drops;
        class_1792 dropped = dropId == null ? asItem() : class_1802.byId(dropId);
        if (dropped != class_1802.AIR) drops.add(new class_1799(dropped, dropCount));
        return drops;
    }

    /** A new block entity for this block at pos, or null when the block has none. */
    public class_2586 createBlockEntity(class_2338 pos) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos);
    }

    /** Called by the world for randomly chosen blocks; nothing happens for most blocks. */
    public void randomTick(class_1937 world, class_2338 pos, class_2680 state) {
    }

    /** Highest age of the block's states (crops), 0 for blocks with a single state. */
    public int getMaxAge() { return 0; }

    /** The state of this block with the given age (the default state for blocks without ages). */
    class_2680 stateForAge(int age) { return defaultState; }

    @Override
    public String toString() { return "Block{minecraft:" + id + "}"; }
}
