// Stand-in for Minecraft's ChickenEntity (class_1428).
package net.minecraft;

public class class_1428 extends class_1429 {
    public class_1428(class_1299 type, class_1937 world) { super(type, world); }

    @Override
    protected float getMaxHealthValue() { return 4f; }
}
