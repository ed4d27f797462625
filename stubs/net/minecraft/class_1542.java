// Stand-in for Minecraft's ItemEntity (class_1542): a dropped stack that falls and can be picked up.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    /** Ticks before a player may pick it up (40 for thrown stacks). */
    public int pickupDelay;
    /** Horizontal speed of a thrown stack, slowed by drag in the air and by friction on the ground. */
    double velocityX, velocityZ;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(new class_1299("item"), world);
        this.stack = stack;
        setPos(x, y, z);
    }

    public class_1799 method_6983() { return stack; }

    @Override
    public float getWidth() { return 0.25f; }

    @Override
    public float getHeight() { return 0.25f; }

    /**
     * No 6000-tick despawn here, unlike Minecraft.
     */
    @Override
    public void method_5773() {
        if (pickupDelay > 0) pickupDelay--;
        if (velocityX != 0 || velocityZ != 0) {
            // Items fall by 0.08 a tick here; Minecraft's item entities use 0.04.
            velocityY = (velocityY - 0.08) * 0.98;
            move(velocityX, velocityY, velocityZ);
            double drag = onGround ? 0.588 : 0.98;
            velocityX = Math.abs(velocityX * drag) < 0.005 ? 0 : velocityX * drag;
            velocityZ = Math.abs(velocityZ * drag) < 0.005 ? 0 : velocityZ * drag;
        } else if (!onGround) applyGravity();
        if (pickupDelay == 0) {
            // The nearest living player within about a block takes what fits in its inventory.
            class_1657 nearest = null;
            double best = Double.MAX_VALUE;
            for (class_1297 e : world.method_8333(this, method_5829().method_1009(1.0, 0.5, 1.0), e -> e instanceof class_1657 && e.method_5805())) {
                double d = e.method_5707(method_73189());
                if (d < best) { best = d; nearest = (class_1657) e; }
            }
            if (nearest != null) stack.method_7939(nearest.method_31548().insert(stack));
        }
        if (stack.method_7960()) method_31745(class_5529.field_26999);
    }
}
