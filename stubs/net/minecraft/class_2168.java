// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command (a player or the console).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    private class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public static class_2168 ofPlayer(class_3222 player) { return new class_2168(player.getServer(), player); }

    public static class_2168 ofConsole(MinecraftServer server) { return new class_2168(server, null); }

    public MinecraftServer method_9211() { return server; }

    public boolean method_43737() { return player != null; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean isOperator() {
        return player == null || server.method_3760().method_14569(new class_11560(player.method_7334()));
    }

    /** sendFeedback: to this source only. */
    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) {
        // broadcastToOps is ignored: the text goes only to this source, while Minecraft's
        // sendFeedback can also relay it to operators.
        sendMessage(text.get().getString());
    }

    public void sendError(String message) { sendMessage(message); }

    private void sendMessage(String s) {
        if (player != null) player.method_64398(class_2561.method_43470(s));
        else server.print("[控制台] " + s);
    }
}
