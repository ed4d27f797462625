/*
 * Runs /aiplayminecraft through the server's command dispatcher as Steve, as an extra player
 * H3Guest and as the console. It checks the reply lines and the effects on AIPlayConfig,
 * config.json, the player list and the world. Each test first puts Steve at x=10, z=10, and checks
 * that created AIs join two blocks away on both axes. AIs and config changes made by a test are
 * removed or restored before it ends, most in finally blocks.
 */
package com.milavo.mc.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavo.mc.TestHost;
import com.milavo.mc.ai.SkinServer;
import com.milavo.mc.config.AIConfigEntry;
import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.player.AIPlayerManager;
import com.mojang.brigadier.suggestion.Suggestion;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /aiplayminecraft through the registered command tree, as Steve, a guest and the console. */
class AIPlayCommandTest {
    private static final Path CONFIG = TestHost.GAME_DIR.resolve("aiplay/config.json");
    private final class_3222 steve = TestHost.steve();

    @BeforeEach
    void steveInOurArea() {
        // A fixed spot for Steve; the create test expects its AI at x=12, z=12.
        TestHost.command(steve, "/tp Steve 10 64 10");
    }

    private List<String> run(String args) {
        return TestHost.command(steve, "/aiplayminecraft " + args);
    }

    private static String joined(List<String> lines) {
        return String.join("\n", lines);
    }

    private static List<String> console(String line) {
        List<String> out = new ArrayList<>();
        // Console output goes into the list only while the line runs. The finally block puts back
        // a discarding sink so later output is not added to a returned list.
        TestHost.SERVER.setOutput(out::add);
        try {
            TestHost.console(line);
        } finally {
            TestHost.SERVER.setOutput(l -> { });
        }
        return out;
    }

    private static String texturesOf(class_3222 p) {
        // Takes the first value under "textures" in p.method_7334().properties(); the create tests
        // compare these values between players.
        return p.method_7334().properties().get("textures").iterator().next().value();
    }

    @Test
    void helpListsEverySubcommand() {
        String help = joined(run("help"));
        // Each subcommand must appear in the help text with the full command prefix.
        for (String sub : List.of("ui", "create", "remove", "spawn", "despawn", "list", "op", "reload")) {
            assertTrue(help.contains("/aiplayminecraft " + sub), sub);
        }
    }

    @Test
    void listShowsHintWhenEmptyThenEachAiWithSkinCreatorAndOnline() {
        List<AIConfigEntry> kept = AIPlayConfig.get().ais;
        // Swaps in an empty list to reach the empty-list hint, then puts the real list back, even
        // if the assertion fails.
        AIPlayConfig.get().ais = new ArrayList<>();
        try {
            assertTrue(run("list").get(0).contains("还没有创建任何AI玩家"));
        } finally {
            AIPlayConfig.get().ais = kept;
        }
        run("create H3List no k");
        // (?s) lets .* span the joined lines. Online rows end in §a[在线]; after despawn the same
        // row ends in §7[离线].
        assertTrue(joined(run("list")).matches("(?s).* §bH3List§r 皮肤:\\S+ 创建者:Steve §a\\[在线\\].*"));
        run("despawn H3List");
        assertTrue(joined(run("list")).matches("(?s).* §bH3List§r 皮肤:\\S+ 创建者:Steve §7\\[离线\\].*"));
        run("remove H3List");
    }

    @Test
    void reloadReadsTheEditedFileAndKeepsTheConfigOnBrokenJson() throws Exception {
        // Saving first makes the file match memory, so only the hand-added H3Disk differs after
        // the reload.
        AIPlayConfig.save();
        String saved = Files.readString(CONFIG);
        JsonObject json = JsonParser.parseString(saved).getAsJsonObject();
        JsonObject hand = new JsonObject();
        hand.addProperty("name", "H3Disk");
        hand.addProperty("autoSpawn", false);
        json.getAsJsonArray("ais").add(hand);
        try {
            Files.writeString(CONFIG, json.toString());
            assertTrue(run("reload").get(0).contains("配置已从磁盘重载"));
            assertTrue(joined(run("list")).contains("H3Disk"));

            // A truncated JSON array makes the reload fail, and the list still shows H3Disk from
            // the previous load.
            Files.writeString(CONFIG, "{\"ais\": [");
            assertTrue(run("reload").get(0).startsWith("§c配置重载失败"));
            assertTrue(joined(run("list")).contains("H3Disk"));
        } finally {
            Files.writeString(CONFIG, saved);
            AIPlayConfig.reload();
        }
        // Restoring the file and reloading drops H3Disk again.
        assertNull(AIPlayConfig.get().findByName("H3Disk"));
    }

    @Test
    void opIsForOperatorsAndOpOnlyHidesTheTreeFromOthersButNotTheConsole() throws Exception {
        class_3222 guest = TestHost.player("H3Guest");
        String unknown = "Unknown or incomplete command: ";
        try {
            // The guest cannot use op at all: the dispatcher reports the command as unknown and
            // opOnly stays off. List still works for the guest while opOnly is off.
            assertEquals(List.of(unknown + "aiplayminecraft op true"), TestHost.command(guest, "/aiplayminecraft op true"));
            assertFalse(AIPlayConfig.get().opOnly);
            assertFalse(TestHost.command(guest, "/aiplayminecraft list").get(0).startsWith(unknown));

            // Switching opOnly on is written to config.json at once. Afterwards the guest sees the
            // whole command as unknown, while the console and Steve can still run list.
            assertTrue(run("op true").get(0).contains("已开启"));
            assertTrue(Files.readString(CONFIG).contains("\"opOnly\": true"));
            assertEquals(List.of(unknown + "aiplayminecraft list"), TestHost.command(guest, "/aiplayminecraft list"));
            assertFalse(console("/aiplayminecraft list").get(0).contains(unknown));
            assertFalse(run("list").get(0).startsWith(unknown));

            assertTrue(run("op false").get(0).contains("已关闭"));
            assertFalse(TestHost.command(guest, "/aiplayminecraft list").get(0).startsWith(unknown));
        } finally {
            // Resets opOnly and saves it, so other tests run with the command open to everyone.
            AIPlayConfig.get().opOnly = false;
            AIPlayConfig.save();
        }
    }

    @Test
    void createSavesTheEntryAndTheAiJoinsNextToItsCreatorWithItsSkin() throws Exception {
        // The command takes the skin without its extension and stores the file name with .png
        // added.
        Files.write(TestHost.GAME_DIR.resolve("aiplay/skins/h3_stone.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        assertTrue(joined(run("create H3Skin h3_stone sk-1")).contains("已加入服务器"));
        AIConfigEntry entry = AIPlayConfig.get().findByName("H3Skin");
        assertEquals("Steve", entry.creatorName);
        assertEquals(steve.method_5667().toString(), entry.creatorUuid);
        assertEquals("sk-1", entry.apiKey);
        assertEquals("h3_stone.png", entry.skinFile);
        // The entry's own uuid is written to config.json with the entry.
        assertTrue(Files.readString(CONFIG).contains(entry.uuid));

        class_3222 ai = TestHost.SERVER.method_3760().method_14566("H3Skin");
        assertNotNull(ai);
        // The AI joins under the entry's uuid, not its creator's.
        assertEquals(entry.getUuid(), ai.method_5667());
        assertNotEquals(steve.method_5667(), ai.method_5667());
        // Steve stands at 10/10, so the AI at 12.0 on x and z is two blocks away on each axis.
        assertEquals(12.0, ai.method_23317(), 1e-9);
        assertEquals(12.0, ai.method_23321(), 1e-9);
        // The textures value is Base64 JSON; the SKIN url inside it must be the SkinServer address
        // for the chosen file.
        String payload = new String(Base64.getDecoder().decode(texturesOf(ai)), StandardCharsets.UTF_8);
        String url = JsonParser.parseString(payload).getAsJsonObject().getAsJsonObject("textures")
                .getAsJsonObject("SKIN").get("url").getAsString();
        assertEquals(SkinServer.skinUrl("h3_stone.png"), url);

        // Skin no copies Steve's own textures value to the AI.
        run("create H3Own no sk-2");
        assertEquals(texturesOf(steve), texturesOf(TestHost.SERVER.method_3760().method_14566("H3Own")));
        run("remove H3Skin");
        run("remove H3Own");
    }

    @Test
    void createRejectsBadNamesTakenNamesUnknownSkinsAndTheConsole() throws Exception {
        int before = AIPlayConfig.get().ais.size();
        // Too short, leading digit, hyphen and 17 letters all get the same rule message.
        for (String bad : List.of("ab", "9abc", "a-b", "abcdefghijklmnopq")) {
            assertTrue(run("create " + bad + " no k").get(0).contains("不能以数字开头"), bad);
        }
        run("create H3Taken no k");
        // Names clash regardless of case: h3taken collides with the saved H3Taken.
        assertTrue(run("create h3taken no k").get(0).contains("已存在名为 h3taken"));
        assertTrue(run("create Steve no k").get(0).contains("名为 Steve 的玩家已在线"));
        Files.write(TestHost.GAME_DIR.resolve("aiplay/skins/h3_listed.png"), new byte[] {1});
        List<String> skin = run("create H3Nope nosuch k");
        assertTrue(skin.get(0).contains("皮肤文件不存在"));
        assertTrue(skin.contains(" §eh3_listed.png"), skin.toString());
        // Create needs a player, so the console's line is refused before any entry is made.
        assertEquals(List.of("[控制台] A player is required to run this command here"),
                console("/aiplayminecraft create H3Console no k"));
        run("remove H3Taken");
        // The entry count matches the start, so none of the refused creates saved an entry.
        assertEquals(before, AIPlayConfig.get().ais.size());
    }

    @Test
    void skinArgumentCompletesMatchingSkinFiles() throws Exception {
        Files.write(TestHost.GAME_DIR.resolve("aiplay/skins/h3_sun.png"), new byte[] {1});
        Files.write(TestHost.GAME_DIR.resolve("aiplay/skins/h3_moon.png"), new byte[] {1});
        // The prefix H3_S matches h3_sun.png even though the case differs, while h3_moon.png is
        // left out.
        List<String> texts = TestHost.SERVER.method_3734().getDispatcher()
                .getCompletionSuggestions("aiplayminecraft create Bob H3_S", steve.method_64396()).join()
                .getList().stream().map(Suggestion::getText).toList();
        assertTrue(texts.contains("h3_sun.png"), texts.toString());
        assertFalse(texts.contains("h3_moon.png"), texts.toString());
    }

    @Test
    void removeDropsTheEntryAndTheAiLeaves() {
        run("create H3Gone no k");
        assertTrue(joined(run("remove H3Gone")).contains("已删除AI玩家 H3Gone"));
        assertNull(AIPlayConfig.get().findByName("H3Gone"));
        assertNull(TestHost.SERVER.method_3760().method_14566("H3Gone"));
        // A second remove reports the name as not found.
        assertTrue(run("remove H3Gone").get(0).contains("未找到名为 H3Gone"));
    }

    @Test
    void spawnRefusesUnknownAndOnlineNamesAndJoinsAnOfflineAi() {
        assertTrue(run("spawn H3Never").get(0).contains("未找到名为 H3Never"));
        run("create H3Back no k");
        // Spawning an AI that is already online is refused; spawning after despawn joins it again.
        assertTrue(run("spawn H3Back").get(0).contains("H3Back 已经在服务器中"));
        run("despawn H3Back");
        assertTrue(joined(run("spawn H3Back")).contains("AI玩家 H3Back 已加入服务器"));
        assertNotNull(TestHost.SERVER.method_3760().method_14566("H3Back"));
        run("remove H3Back");
    }

    @Test
    void despawnTakesTheAiOutOfThePlayerListAndTheWorld() {
        run("create H3Leave no k");
        class_3222 ai = TestHost.SERVER.method_3760().method_14566("H3Leave");
        // The world is kept before despawn, because the AI must leave that world's entities as
        // well as the player list.
        class_3218 world = ai.method_51469();
        assertTrue(world.getEntities().contains(ai));
        assertTrue(joined(run("despawn H3Leave")).contains("H3Leave 已离开服务器"));
        assertNull(TestHost.SERVER.method_3760().method_14566("H3Leave"));
        assertFalse(world.getEntities().contains(ai));
        assertFalse(AIPlayerManager.isSpawned("H3Leave"));
        // Despawn reports not found for an AI that is saved but offline, so it only acts on
        // spawned AIs.
        assertTrue(run("despawn H3Leave").get(0).contains("未找到名为 H3Leave"));
        run("remove H3Leave");
    }
}
