// Part of the Minecraft + Fabric stand-in: the host's start-up that the example and the tests share.
// Loads the mod's entrypoints from fabric.mod.json, builds the server, fires the lifecycle events,
// connects players, passes chat and ticks.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Enumeration;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2170;
import net.minecraft.class_2535;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.class_7471;
import net.minecraft.class_8791;
import net.minecraft.class_8792;

public final class StandInHost {
    private static boolean modsLoaded;

    /**
     * Loads the mods (once per process, as Fabric does at game start) with the given game dir,
     * then builds and starts a server: dispatcher + CommandRegistrationCallback, SERVER_STARTED.
     */
    public static MinecraftServer start(Path gameDir) throws Exception {
        if (!modsLoaded) {
            FabricLoader.getInstance().setGameDir(gameDir);
            loadEntrypoints();
            modsLoaded = true;
        }
        MinecraftServer server = new MinecraftServer();
        class_2170 commands = server.createCommandManager();
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new class_7157(), class_2170.class_5364.DEDICATED);
        // Only SERVER_STARTED fires here; Fabric fires SERVER_STARTING before it.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    private static void loadEntrypoints() throws Exception {
        Enumeration<URL> files = StandInHost.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            JsonObject entrypoints;
            try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
            }
            if (entrypoints == null) continue;
            // Each entry is read as a plain class name; Fabric also accepts object entries and
            // member references.
            for (JsonElement e : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
            // Client entrypoints run here too and server entrypoints never do, unlike Fabric on a
            // dedicated server.
            for (JsonElement e : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
    }

    /**
     * Connects a player by name (a fixed offline UUID from the name). Operators get a skin
     * "textures" property, as a premium account would.
     */
    public static class_3222 join(MinecraftServer server, String name, boolean operator) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (operator) {
            String json = "{\"profileName\":\"" + name + "\",\"textures\":{\"SKIN\":{\"url\":\"http://127.0.0.1/skins/" + name + ".png\"}}}";
            profile.properties().put("textures", new Property("textures",
                    Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), ""));
            server.method_3760().addOperator(profile.id());
        }
        class_3222 player = new class_3222(server, server.method_30002(), profile, class_8791.method_53821());
        server.method_3760().method_14570(new class_2535(class_2598.field_11941), player, class_8792.method_53824(profile, false));
        return player;
    }

    /** Attaches the (single) client to a player: its client commands and screens work from then on. */
    public static class_310 attachClient(MinecraftServer server, class_3222 player) {
        return class_310.startStandIn(server, player);
    }

    /** A chat line: shown to everyone, then handed to CHAT_MESSAGE listeners. */
    public static void chat(class_3222 sender, String text) {
        sender.getServer().method_3760().method_43514(class_2561.method_43470("<" + sender.method_7334().name() + "> " + text), false);
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(new class_7471(text), sender,
                new class_2556.class_7602("chat", sender.method_5477()));
    }

    /** One server tick, then the client's turn. */
    public static void tick(MinecraftServer server) {
        server.tick();
        class_310.method_1551().tick();
    }

    public static void stop(MinecraftServer server) {
        // Only SERVER_STOPPING fires here; Fabric follows it with SERVER_STOPPED.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }
}
