// Stand-in for Minecraft's LivingEntity (class_1309): health, movement input, equipment, death.
package net.minecraft;

import java.util.List;

public class class_1309 extends class_1297 {
    protected float health = getMaxHealthValue();
    public float field_6250;  // forwardSpeed
    public float field_6212;  // sidewaysSpeed
    public float field_6241;  // headYaw
    public boolean field_6282; // jumping
    protected final class_10630 field_56535 = new class_10630();

    public class_1309(class_1299 type, class_1937 world) { super(type, world); }

    protected float getMaxHealthValue() { return 20.0f; }

    public float method_6032() { return health; }
    public float method_6063() { return getMaxHealthValue(); }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, method_6063())); }
    public boolean method_29504() { return health <= 0; }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0; }

    public class_1799 method_6047() { return method_6118(class_1304.MAINHAND); }
    public class_1799 method_6118(class_1304 slot) { return field_56535.get(slot); }
    public void method_5673(class_1304 slot, class_1799 stack) { field_56535.put(slot, stack); }

    /** Hurts this entity; at 0 health it dies. Returns whether it was hurt. */
    public boolean damage(float amount) {
        // This stub takes no damage source and skips the armor and hurt cooldown that Minecraft
        // applies.
        if (!method_5805()) return false;
        setHealth(health - amount);
        if (health <= 0) onDeath();
        return true;
    }

    /** Mobs drop their loot and are removed; players stay dead until respawned. */
    protected void onDeath() {
        for (class_1799 drop : getLoot()) {
            if (!drop.method_7960()) world.addEntity(new class_1542(world, x, y + 0.2, z, drop));
        }
        method_31745(class_5529.field_26998);
    }

    protected List<class_1799> getLoot() { return List.of(); }

    @Override
    public void method_5773() {
        if (method_5805()) applyGravity();
    }
}
