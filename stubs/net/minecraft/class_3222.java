// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, its walking
// physics, messages, nether portal travel.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public class_3244 field_13987;   // networkHandler
    public final class_3225 field_13974 = new class_3225(this); // interactionManager
    /** Every message this player was sent, in order. */
    public final List<String> messages = new ArrayList<>();
    private int portalTicks;
    private double velocityX, velocityZ;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 options) {
        super(world, profile);
        this.server = server;
        class_2338 spawn = world.method_74854().method_74897();
        setPos(spawn.method_10263() + 0.5, world.method_8624(class_2902.class_2903.field_13197, spawn.method_10263(), spawn.method_10260()), spawn.method_10260() + 0.5);
    }

    public MinecraftServer getServer() { return server; }

    public class_3218 method_51469() { return (class_3218) world; }

    public class_2168 method_64396() { return class_2168.ofPlayer(this); }

    public class_1934 method_68876() { return class_1934.SURVIVAL; }

    /** sendMessage: shown to this player only. */
    public void method_64398(class_2561 text) {
        messages.add(text.getString());
        server.print("[" + method_7334().name() + "] " + text.getString());
    }

    /** teleportTo(TeleportTarget) */
    public class_1297 method_61275(class_5454 target) {
        changeWorld(target.world(), target.pos().field_1352, target.pos().field_1351, target.pos().field_1350);
        return this;
    }

    /**
     * Entity tick: standing in a nether portal (the box touching a portal block) for 40 ticks
     * moves the player to the nether's surface at the same x/z.
     */
    @Override
    public void method_5773() {
        if (!method_5805()) return;
        if (touchesPortal()) {
            // Forty ticks and the same x/z here; in survival Minecraft waits 80 ticks, scales x/z
            // by 8 and arrives in a found or new portal.
            if (++portalTicks >= 40) {
                portalTicks = 0;
                class_3218 target = world.method_27983().equals(class_1937.field_25179)
                        ? server.method_3847(class_1937.NETHER) : server.method_30002();
                int bx = method_31477(), bz = method_31479();
                method_5731(new class_5454(target, new class_243(bx + 0.5, target.method_8624(class_2902.class_2903.field_13197, bx, bz), bz + 0.5)));
            }
        } else {
            portalTicks = 0;
        }
    }

    private boolean touchesPortal() {
        class_238 box = method_5829();
        for (int bx = (int) Math.floor(box.field_1323 + 1e-5); bx <= (int) Math.floor(box.field_1320 - 1e-5); bx++)
            for (int by = (int) Math.floor(box.minY + 1e-5); by <= (int) Math.floor(box.maxY - 1e-5); by++)
                for (int bz = (int) Math.floor(box.field_1321 + 1e-5); bz <= (int) Math.floor(box.field_1324 - 1e-5); bz++)
                    if (world.method_8320(new class_2338(bx, by, bz)).method_27852(class_2246.NETHER_PORTAL)) return true;
        return false;
    }

    /**
     * playerTick: walks along the yaw by the forward input (faster when sprinting), jumps when
     * on the ground, falls, and stops against solid blocks. Gravity follows the move, so a jump
     * rises about 1.25 blocks and clears a 1-block step. In the air without input the horizontal
     * speed is kept, times 0.91 a tick.
     */
    public void method_14226() {
        if (!method_5805()) return;
        if (onGround || field_6250 != 0) {
            double speed = (sprinting ? 0.28 : 0.216) * field_6250;
            double rad = Math.toRadians(yaw);
            velocityX = -Math.sin(rad) * speed;
            velocityZ = Math.cos(rad) * speed;
        } else {
            velocityX *= 0.91;
            velocityZ *= 0.91;
        }
        if (field_6282 && onGround) {
            velocityY = 0.42;
            onGround = false;
        }
        move(velocityX, velocityY, velocityZ);
        velocityY = (velocityY - 0.08) * 0.98;
    }
}
