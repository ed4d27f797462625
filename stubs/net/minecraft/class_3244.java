// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's link; disconnecting
// takes the player out of the server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 data) {
        this.server = server;
        this.player = player;
        player.field_13987 = this;
    }

    /** syncWithPlayerPosition: nothing to send here. */
    public void method_14372() {}

    /** onDisconnected: the player leaves the player list and its world. */
    public void method_10839(class_9812 info) {
        server.method_3760().method_14611(player);
        // Plain text here; Minecraft broadcasts a translated message in yellow.
        server.method_3760().method_43514(class_2561.method_43470(player.method_7334().name() + " left the game"), false);
    }
}
