// Stand-in for Minecraft's Entity (class_1297): position, yaw, world, id and removal.
package net.minecraft;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected class_1937 world;
    protected double x, y, z;
    protected double velocityY;
    protected boolean onGround;
    protected float yaw;
    protected boolean sprinting;
    protected UUID uuid = UUID.randomUUID();
    protected final class_1299 type;
    private final int id = NEXT_ID.getAndIncrement();
    private final class_5819 random = new class_5819();
    private class_5529 removalReason;

    public class_1297(class_1299 type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public enum class_5529 {
        field_26998, // KILLED
        field_26999, // DISCARDED
        UNLOADED_WITH_PLAYER
    }

    /**
     * Every entity is 0.6 by 1.8 here, where Minecraft sizes each type by its dimensions.
     */
    public float getWidth() { return 0.6f; }
    public float getHeight() { return 1.8f; }

    /**
     * Ticking does nothing for a plain entity, unlike Minecraft's base entity tick.
     */
    public void method_5773() {}

    public class_243 method_73189() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }
    public class_243 method_33571() { return new class_243(x, y + getHeight() * 0.9, z); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** requestTeleport */
    public void method_5859(double x, double y, double z) {
        setPos(x, y, z);
        velocityY = 0;
    }

    public float method_36454() { return yaw; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public class_2350 method_5735() { return class_2350.fromYaw(yaw); }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }

    public double method_5707(class_243 p) {
        double dx = x - p.field_1352, dy = y - p.field_1351, dz = z - p.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_238 method_5829() {
        double w = getWidth() / 2.0;
        return new class_238(x - w, y, z - w, x + w, y + getHeight(), z + w);
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_1299 method_5864() { return type; }
    public class_5819 method_59922() { return random; }
    /**
     * The name is the type id as literal text, not Minecraft's translated type name.
     */
    public class_2561 method_5477() { return class_2561.method_43470(type.id()); }

    public class_1937 method_73183() { return world; }

    public boolean method_31481() { return removalReason != null; }

    /** setRemoved: also takes the entity out of its world. */
    public void method_31745(class_5529 reason) {
        removalReason = reason;
        if (world != null) world.removeEntity(this);
    }

    public boolean method_5805() { return !method_31481(); }

    /** teleportTo(TeleportTarget): moves to the target world and position. */
    public class_1297 method_5731(class_5454 target) {
        changeWorld(target.world(), target.pos().field_1352, target.pos().field_1351, target.pos().field_1350);
        return this;
    }

    /** teleport(world, x, y, z, flags, yaw, pitch, resetCamera) */
    public boolean method_48105(class_3218 target, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        // Flags, pitch and resetCamera are ignored, unlike Minecraft's teleport, which applies
        // relative flags and pitch.
        changeWorld(target, x, y, z);
        this.yaw = yaw;
        return true;
    }

    protected void changeWorld(class_1937 target, double x, double y, double z) {
        if (target != world) {
            if (world != null) world.removeEntity(this);
            world = target;
            target.addEntity(this);
        }
        method_5859(x, y, z);
    }

    /**
     * Moves by the given amounts, one axis at a time, stopping on solid blocks. A downward move
     * that is stopped sets onGround.
     */
    protected void move(double dx, double dy, double dz) {
        if (dy != 0) {
            if (collides(x, y + dy, z)) {
                if (dy < 0) {
                    y = Math.floor(y + dy) + 1;
                    while (collides(x, y, z)) y += 1;
                    onGround = true;
                }
                velocityY = 0;
            } else {
                y += dy;
                onGround = false;
            }
        }
        if (dx != 0 && !collides(x + dx, y, z)) x += dx;
        if (dz != 0 && !collides(x, y, z + dz)) z += dz;
        if (dy == 0) onGround = collides(x, y - 0.01, z);
    }

    private boolean collides(double px, double py, double pz) {
        double w = getWidth() / 2.0;
        int x0 = (int) Math.floor(px - w + 1e-4), x1 = (int) Math.floor(px + w - 1e-4);
        int y0 = (int) Math.floor(py + 1e-4), y1 = (int) Math.floor(py + getHeight() - 1e-4);
        int z0 = (int) Math.floor(pz - w + 1e-4), z1 = (int) Math.floor(pz + w - 1e-4);
        for (int bx = x0; bx <= x1; bx++)
            for (int by = y0; by <= y1; by++)
                for (int bz = z0; bz <= z1; bz++)
                    if (world.method_8320(new class_2338(bx, by, bz)).method_51367()) return true;
        return false;
    }

    /** Gravity for entities that fall: a simple per-tick acceleration. */
    protected void applyGravity() {
        velocityY = (velocityY - 0.08) * 0.98;
        move(0, velocityY, 0);
    }
}
