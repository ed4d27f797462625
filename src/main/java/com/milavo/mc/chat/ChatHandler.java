package com.milavo.mc.chat;

import com.milavo.mc.player.AIFakePlayer;
import com.milavo.mc.player.AIPlayerManager;

import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;

public final class ChatHandler {

    private ChatHandler() {}

    /**
     * Process an incoming chat message: offer it to ChatUiManager first,
     * and otherwise forward it to the spawned AI players.
     */
    public static void onChatMessage(class_7471 message, class_3222 sender,
                                      class_2556.class_7602 params) {
        // Falls back to the rendered content when the plain text is null or blank; messages that
        // are still blank are dropped.
        String text = message.method_44862();
        if (text == null || text.trim().isEmpty()) {
            class_2561 content = message.method_46291();
            text = content == null ? "" : content.getString();
        }

        if (text == null || text.trim().isEmpty()) {
            return;
        }

        // If ChatUiManager consumes the message, do not forward it to AI players.
        if (ChatUiManager.handle(sender, text)) {
            return;
        }

        // Otherwise forward to AI players.
        for (AIFakePlayer ai : AIPlayerManager.getSpawned()) {
            ai.onPlayerChat(sender, text);
        }
    }

    /**
     * Broadcast an AI player's reply to the server chat.
     */
    public static void broadcastAIChat(MinecraftServer server, String aiName, String reply) {
        class_2561 display = class_2561.method_43470("<" + aiName + "> " + reply);
        // The false flag marks the message as not an overlay.
        server.method_3760().method_43514(display, false);
    }
}
