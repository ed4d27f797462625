/*
 * Fabric entry point that connects the mod to the server. It loads the config, hooks chat messages
 * and command registration, and registers payload types and the UI handler. It then ties the skin
 * server and the AI player manager to server start and stop.
 */
package com.milavo.mc;

import com.milavo.mc.ai.SkinServer;
import com.milavo.mc.chat.ChatHandler;
import com.milavo.mc.command.AIPlayCommand;
import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.network.AIPlayPackets;
import com.milavo.mc.player.AIPlayerManager;
import com.milavo.mc.server.UiServerHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIPlayMod implements ModInitializer {
    public static final String MOD_ID = "aiplay-minecraft";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The config is initialized first, because the closing log line reads its folder.
        AIPlayConfig.init();

        ServerMessageEvents.CHAT_MESSAGE.register(ChatHandler::onChatMessage);

        CommandRegistrationCallback.EVENT.register(AIPlayCommand::register);

        AIPlayPackets.registerPayloadTypes();
        UiServerHandler.register();

        // On start the skin server comes up before the player manager. On stopping the order is
        // reversed, so the manager shuts down while the skin server is still running.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SkinServer.start(server);
            AIPlayerManager.onServerStarted(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            AIPlayerManager.onServerStopping(server);
            SkinServer.stop();
        });

        log("AIPlay Minecraft 模组已加载（作者 HUAYING），配置目录: "
                + AIPlayConfig.getFolder().toAbsolutePath());
    }

    /**
     * All three helpers prefix the message with "[AIPlay]" and write to the shared MOD_ID logger.
     */
    public static void log(String msg) { LOGGER.info("[AIPlay] " + msg); }
    public static void logWarn(String msg) { LOGGER.warn("[AIPlay] " + msg); }
    public static void logError(String msg, Throwable t) { LOGGER.error("[AIPlay] " + msg, t); }
}
