package com.milavo.mc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.player.AIFakePlayer;
import com.milavo.mc.player.AIPlayerManager;

import llmstub.LlmStandIn;

import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHost;

/**
 * One server per test JVM, started the way the example starts it (the mod loads once per process,
 * as under Fabric): game dir in a temp folder, Steve (operator) connected with the client part.
 */
public final class TestHost {
    public static final Path GAME_DIR;
    public static final MinecraftServer SERVER;
    public static final class_310 CLIENT;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("aiplay-test");
            SERVER = StandInHost.start(GAME_DIR);
            // Server output is discarded, so tests print nothing.
            SERVER.setOutput(line -> { });
            CLIENT = StandInHost.attachClient(SERVER, StandInHost.join(SERVER, "Steve", true));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static LlmStandIn llm;
    private static final List<String> CREATED = new ArrayList<>();

    private TestHost() {}

    /** The LLM stand-in on a free loopback port (key "test-key"), set as the default base URL. */
    public static synchronized LlmStandIn llm() throws Exception {
        // Started only once per JVM. Port 0 lets the system pick a free port. The key must match
        // the one createAi passes.
        if (llm == null) llm = LlmStandIn.start(0, "test-key");
        AIPlayConfig.get().defaultBaseUrl = "http://127.0.0.1:" + llm.port() + "/v1";
        return llm;
    }

    public static class_3222 player(String name) {
        class_3222 p = SERVER.method_3760().method_14566(name);
        // Unknown names join with false, unlike Steve.
        return p != null ? p : StandInHost.join(SERVER, name, false);
    }

    public static class_3222 steve() { return player("Steve"); }

    /** Runs a command line as the player and returns the messages it was sent meanwhile. */
    public static List<String> command(class_3222 player, String line) {
        // Only messages added after index before are returned. The copy detaches them from the
        // live list.
        int before = player.messages.size();
        SERVER.method_3734().method_44252(player.method_64396(), line);
        return List.copyOf(player.messages.subList(before, player.messages.size()));
    }

    public static void console(String line) {
        SERVER.method_3734().method_44252(class_2168.ofConsole(SERVER), line);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) StandInHost.tick(SERVER);
    }

    /** Ticks until the condition holds (pausing briefly so HTTP replies can arrive); false on timeout. */
    public static boolean tickUntil(BooleanSupplier done, int maxTicks) throws InterruptedException {
        for (int i = 0; i < maxTicks; i++) {
            if (done.getAsBoolean()) return true;
            StandInHost.tick(SERVER);
            Thread.sleep(1);
        }
        // One last check counts a condition met on the final tick.
        return done.getAsBoolean();
    }

    /** Steve's chat line as a task; ticks until the AI has finished; returns what Steve was told. */
    public static List<String> task(AIFakePlayer ai, String line) throws InterruptedException {
        class_3222 steve = steve();
        int from = steve.messages.size();
        StandInHost.chat(steve, line);
        // The brain must already be active right after the chat line, otherwise the task never
        // started. After that it has 2000 ticks to finish.
        if (!ai.getAIBrain().isActive() || !tickUntil(() -> !ai.getAIBrain().isActive(), 2000)) {
            throw new AssertionError("task did not run to its end: " + line);
        }
        return List.copyOf(steve.messages.subList(from, steve.messages.size()));
    }

    /** Whether a broadcast "<name> text" reached Steve since message index from. */
    public static boolean said(int from, String name, String text) {
        List<String> m = steve().messages;
        // Matches the exact broadcast form "<name> text".
        return m.subList(from, m.size()).contains("<" + name + "> " + text);
    }

    /** How many of an item the player carries in its 36 main slots. */
    public static int count(class_1657 p, String id) {
        int n = 0;
        // Only slots 0 to 35 are counted, so worn and off-hand items are left out.
        for (int i = 0; i < 36; i++) {
            var s = p.method_31548().method_5438(i);
            if (!s.method_7960() && class_7923.field_41178.method_10221(s.method_7909()).method_12832().equals(id)) n += s.method_7947();
        }
        return n;
    }

    /** Steve creates an AI (key "test-key") and gives it the stacks; removeAis() takes it away again. */
    public static AIFakePlayer createAi(String name, String... gives) {
        // The name is recorded before creating, so removeAis still removes it if the join
        // assertion below fails.
        CREATED.add(name);
        command(steve(), "/aiplayminecraft create " + name + " no test-key");
        for (String g : gives) command(steve(), "/give " + name + " " + g);
        AIFakePlayer ai = AIPlayerManager.get(name);
        if (ai == null) throw new AssertionError("AI " + name + " did not join");
        return ai;
    }

    /** The same, with the AI standing at x z. */
    public static AIFakePlayer createAi(String name, double x, double z, String... gives) {
        AIFakePlayer ai = createAi(name, gives);
        // y is always 64.
        command(steve(), "/tp " + name + " " + x + " 64 " + z);
        return ai;
    }

    public static void removeAis() {
        // Cleared so the next test starts with no AIs on record.
        for (String name : CREATED) command(steve(), "/aiplayminecraft remove " + name);
        CREATED.clear();
    }
}
