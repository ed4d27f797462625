// Stand-in for Minecraft's BlockState (class_2680): a block plus its crop age.
package net.minecraft;

import java.util.List;

public final class class_2680 {
    private final class_2248 block;
    private final int age;

    class_2680(class_2248 block, int age) {
        this.block = block;
        this.age = age;
    }

    /** getBlock */
    public class_2248 method_26204() { return block; }

    /** isAir */
    public boolean method_26215() { return block == class_2246.field_10124; }

    /** isOf */
    public boolean method_27852(class_2248 other) { return block == other; }

    /** isIn(tag) */
    public boolean method_26164(class_6862<class_2248> tag) { return block.isIn(tag); }

    /** isToolRequired: drops nothing unless broken with a suitable tool */
    public boolean method_29291() { return block.isToolRequired(); }

    /** getHardness: negative for unbreakable blocks */
    public float method_26214(class_1922 world, class_2338 pos) { return block.getHardness(); }

    /** isSolid: blocks movement */
    public boolean method_51367() { return block.isSolid(); }

    /** Drops of breaking this state with tool (class_1799.field_8037 for the bare hand). */
    public List<class_1799> getDrops(class_1799 tool) { return block.getDrops(this, tool); }

    public int getAge() { return age; }

    /** This block with another age, clamped to 0..max (the same state for blocks without ages). */
    public class_2680 withAge(int newAge) {
        // Clamps, and ignores blocks without ages; Minecraft's with(AGE, value) throws
        // IllegalArgumentException for both.
        return block.stateForAge(Math.max(0, Math.min(block.getMaxAge(), newAge)));
    }

    @Override
    public String toString() {
        String name = class_7923.field_41175.method_10221(block).toString();
        return block.getMaxAge() > 0 ? name + "[age=" + age + "]" : name;
    }
}
