// Stand-in for Minecraft's PlayerEntity (class_1657): profile, inventory, hunger, attacking, dropping, sleeping.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1702 hunger = new class_1702();
    public int field_7520; // experienceLevel
    protected boolean sleeping;

    public class_1657(class_1937 world, GameProfile profile) {
        super(new class_1299("player"), world);
        this.profile = profile;
        this.uuid = profile.id();
    }

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }
    public class_1702 method_7344() { return hunger; }
    public boolean isSleeping() { return sleeping; }

    /** A dead player is not removed: it stays in its world, dead, until the player list respawns it. */
    @Override
    protected void onDeath() {}

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.name()); }

    @Override
    public class_1799 method_6047() { return inventory.getSelectedStack(); }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.MAINHAND ? method_6047() : super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.MAINHAND) inventory.method_5447(inventory.method_67532(), stack);
        else super.method_5673(slot, stack);
    }

    /** resetLastAttackedTicks: no attack cooldown here. */
    public void method_7350() {}

    /** attack: hurts a living target within reach by the held item's damage. */
    public void method_7324(class_1297 target) {
        // Reach is 6 blocks here; Minecraft's survival players hit entities only within 3.
        if (target instanceof class_1309 living && target.method_5707(method_73189()) <= 6.0 * 6.0) {
            living.damage(method_6047().method_7960() ? 1.0f : method_6047().method_7909().getAttackDamage());
        }
    }

    /**
     * dropItem: throws the stack from just below the eyes along the yaw (it lands about 2.5 blocks
     * ahead, out of the thrower's reach); nobody can pick it up for 40 ticks.
     */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        double rad = Math.toRadians(yaw);
        class_1542 item = new class_1542(world, x, y + getHeight() * 0.9 - 0.3, z, stack);
        item.velocityX = -Math.sin(rad) * 0.3;
        item.velocityY = 0.1;
        item.velocityZ = Math.cos(rad) * 0.3;
        item.pickupDelay = 40;
        world.addEntity(item);
        return item;
    }

    /** trySleep: only at night, next to a bed. */
    public Either<String, Boolean> method_7269(class_2338 pos) {
        // Nearby monsters do not stop sleep here, unlike Minecraft.
        if (!world.method_8320(pos).method_26164(class_3481.field_16443)) return Either.left("NOT_POSSIBLE_HERE");
        long time = world.method_8532() % 24000L;
        if (time < 12542 || time > 23459) return Either.left("NOT_POSSIBLE_NOW");
        if (class_243.method_24953(pos).method_1022(method_73189()) > 3.0) return Either.left("TOO_FAR_AWAY");
        sleeping = true;
        return Either.right(true);
    }
}
