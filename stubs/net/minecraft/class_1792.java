// Stand-in for Minecraft's Item (class_1792): id, stack size, tool kind and tier, attack damage, food.
package net.minecraft;

public class class_1792 {
    /** Tool kinds; each mines the blocks of one mineable tag (swords mine nothing here). */
    public enum ToolKind {
        PICKAXE(class_3481.field_33715),
        AXE(class_3481.field_33713),
        SHOVEL(class_3481.field_33716),
        HOE(class_3481.field_33714),
        SWORD(null);

        private final class_6862<class_2248> mineable;

        ToolKind(class_6862<class_2248> mineable) { this.mineable = mineable; }

        public class_6862<class_2248> mineable() { return mineable; }
    }

    private final String id;
    private int maxCount = 64;
    private ToolKind toolKind;
    private int toolTier = -1;
    private float attackDamage = 1.0f;
    private class_4174 food;

    public class_1792(String id) { this.id = id; }

    // ---- set up by class_1802 ----

    class_1792 maxCount(int count) {
        maxCount = count;
        return this;
    }

    /** tier: 0 wood and gold, 1 stone, 2 iron, 3 diamond, 4 netherite. */
    class_1792 tool(ToolKind kind, int tier, float damage) {
        toolKind = kind;
        toolTier = tier;
        attackDamage = damage;
        maxCount = 1;
        return this;
    }

    class_1792 food(int nutrition, float saturation) {
        food = new class_4174(nutrition, saturation);
        return this;
    }

    // ---- queries ----

    /** Registry path, e.g. "oak_log". */
    public String getId() { return id; }

    public int getMaxCount() { return maxCount; }

    /** Damage of one full-strength hit with this item in hand (1 for the hand and plain items). */
    public float getAttackDamage() { return attackDamage; }

    /** null when it cannot be eaten. */
    public class_4174 getFood() { return food; }

    public boolean isAir() { return id.equals("air"); }

    /** getName */
    public class_2561 method_63680() { return class_2561.method_43470(id); }

    /** The tool mines the state's block (its mineable tag) at a high enough tier. */
    public boolean isSuitableFor(class_2680 state) {
        if (toolKind == null || toolKind.mineable() == null) return false;
        return state.method_26164(toolKind.mineable()) && toolTier >= state.method_26204().getRequiredTier();
    }

    @Override
    public String toString() { return id; }
}
