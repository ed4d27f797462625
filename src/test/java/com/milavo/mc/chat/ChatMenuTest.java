/*
 * Drives the numbered chat menu as Steve. Each test sends chat lines through StandInHost.chat and
 * checks the lines Steve received between sends, then checks the resulting config entries and
 * player list. openMenu opens the menu before every test and leaveMenu closes it afterwards, so a
 * test that stops mid-prompt does not leave the next test answering an old question. Changes to
 * opOnly and to config.json are undone in finally blocks, so later tests start from the saved
 * state.
 */
package com.milavo.mc.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavo.mc.TestHost;
import com.milavo.mc.config.AIConfigEntry;
import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.player.AIPlayerManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chat menu opened by /aiplayminecraft ui, answered through chat (ChatHandler). */
class ChatMenuTest {
    /**
     * Header line of the menu. Tests treat its arrival as the sign that the menu was shown again
     * after an answer or a cancel.
     */
    private static final String MENU = "§e§l===== AIPlay Minecraft 管理菜单 =====";
    private final class_3222 steve = TestHost.steve();

    @BeforeEach
    void openMenu() {
        // Puts Steve at a fixed spot before each test; an AI created from the menu joins beside
        // its creator.
        TestHost.command(steve, "/tp Steve 20 64 20");
        // Every test starts with the menu open; the header must appear in the command's own
        // output.
        assertTrue(TestHost.command(steve, "/aiplayminecraft ui").contains(MENU));
    }

    @AfterEach
    void leaveMenu() {
        // Runs even after a failed assertion, so Steve's chat reaches the AIs again in the next
        // test instead of being taken as a menu answer.
        ChatUiManager.close(steve);
    }

    /** Steve's chat line; returns what Steve was sent meanwhile (his own line included). */
    private List<String> say(String text) {
        // The message count before sending marks where the new lines start. The sublist from there
        // to the end holds only Steve's own line and the replies. List.copyOf detaches the result
        // from the live list that later sends keep growing.
        int before = steve.messages.size();
        StandInHost.chat(steve, text);
        return List.copyOf(steve.messages.subList(before, steve.messages.size()));
    }

    private String sayJoined(String text) {
        // Joining lets callers match part of a line, while say's list only matches whole lines.
        return String.join("\n", say(text));
    }

    @Test
    void createAsksNameSkinAndKeyValidatingEachAndCancelReturnsToTheMenu() {
        assertTrue(sayJoined("1").contains("请输入AI名称"));
        // Too short, leading digit and hyphen are each refused while the name prompt stays open;
        // the bad value is the failure message.
        for (String bad : List.of("ab", "9abc", "a-b")) assertTrue(sayJoined(bad).contains("名称不合法"), bad);
        // A name held by an online real player is refused like an invalid one.
        assertTrue(sayJoined("Steve").contains("真实玩家已在线"));
        // The Chinese and the English cancel word both abort creation and bring the menu back,
        // with nothing saved.
        assertTrue(say("取消").contains(MENU));

        say("1");
        assertTrue(sayJoined("H3Menu").contains("请输入皮肤文件名"));
        assertTrue(sayJoined("nosuch").contains("皮肤文件不存在"));
        assertTrue(say("cancel").contains(MENU));

        say("1");
        say("H3Menu");
        assertTrue(sayJoined("no").contains("请输入 API Key"));
        assertTrue(say("取消").contains(MENU));
        assertNull(AIPlayConfig.get().findByName("H3Menu"));

        say("1");
        say("H3Menu");
        // Upper-case NO is still taken as the no-skin answer. The blank key on the next line is
        // refused, so nothing is saved before a real key arrives.
        say("NO");
        say("   ");
        assertNull(AIPlayConfig.get().findByName("H3Menu"));
        List<String> done = say("sk-menu");
        assertTrue(String.join("\n", done).contains("AI玩家 H3Menu 已加入服务器"));
        assertTrue(done.contains(MENU));
        AIConfigEntry entry = AIPlayConfig.get().findByName("H3Menu");
        assertEquals("sk-menu", entry.apiKey);
        assertEquals("Steve", entry.creatorName);
        // With no skin file, the entry copies the first textures value from Steve's profile.
        assertEquals(steve.method_7334().properties().get("textures").iterator().next().value(), entry.skinTextures);
        assertNotNull(TestHost.SERVER.method_3760().method_14566("H3Menu"));

        say("1");
        // Names clash regardless of case: h3menu collides with the saved H3Menu.
        assertTrue(sayJoined("h3menu").contains("已存在名为 h3menu"));
        say("取消");
        // Option 5 with the name deletes H3Menu, so other tests do not find it.
        say("5");
        say("H3Menu");
    }

    @Test
    void listSpawnDespawnDeleteOpAndCloseAndMenuAnswersNeverReachTheAis() {
        TestHost.command(steve, "/aiplayminecraft create H3Opt no k");
        String reply = "<H3Opt> 好的，我在这等你。";
        // An unknown option is answered by the menu itself. The AI's reply must not appear, which
        // shows menu answers are kept from the AIs.
        List<String> unknown = say("停下");
        assertTrue(unknown.contains("§c无法识别的选项，请重新输入。") && unknown.contains(MENU));
        assertFalse(unknown.contains(reply));

        assertTrue(sayJoined("2").contains(" §bH3Opt§r 皮肤:(创建者皮肤) 创建者:Steve §a[在线]"));
        // Option 4 despawns: an unknown name is reported, and the known one returns to the menu
        // and is no longer spawned.
        say("4");
        assertTrue(sayJoined("H3Nobody").contains("未找到名为 H3Nobody"));
        assertTrue(say("H3Opt").contains(MENU));
        assertFalse(AIPlayerManager.isSpawned("H3Opt"));
        say("3");
        assertTrue(sayJoined("H3Nobody").contains("未找到名为 H3Nobody"));
        assertTrue(sayJoined("H3Opt").contains("AI玩家 H3Opt 已加入服务器"));
        say("3");
        assertTrue(sayJoined("H3Opt").contains("H3Opt 已经在服务器中"));

        try {
            say("6");
            assertTrue(sayJoined("maybe").contains("请输入 true 或 false"));
            // Upper-case TRUE is accepted. The finally block restores opOnly and saves it, even if
            // an assertion fails.
            say("TRUE");
            assertTrue(AIPlayConfig.get().opOnly);
            say("6");
            say("false");
            assertFalse(AIPlayConfig.get().opOnly);
        } finally {
            AIPlayConfig.get().opOnly = false;
            AIPlayConfig.save();
        }

        assertTrue(sayJoined("0").contains("菜单已关闭"));
        assertFalse(ChatUiManager.isActive(steve));
        // After option 0, the same chat line reaches H3Opt and gets its reply.
        assertTrue(say("停下").contains(reply));

        TestHost.command(steve, "/aiplayminecraft ui");
        say("5");
        assertTrue(sayJoined("H3Nobody").contains("未找到名为 H3Nobody"));
        assertTrue(sayJoined("H3Opt").contains("已删除AI玩家 H3Opt"));
        assertNull(AIPlayConfig.get().findByName("H3Opt"));
        assertFalse(AIPlayerManager.isSpawned("H3Opt"));
    }

    @Test
    void optionSevenRereadsConfigJsonFromDisk() throws Exception {
        Path config = TestHost.GAME_DIR.resolve("aiplay/config.json");
        // Saving first makes the file match memory, so the hand-added entry is the only difference
        // the reload can bring.
        AIPlayConfig.save();
        String saved = Files.readString(config);
        JsonObject json = JsonParser.parseString(saved).getAsJsonObject();
        JsonObject hand = new JsonObject();
        hand.addProperty("name", "H3Menu7");
        // autoSpawn false keeps the reload from joining H3Menu7 to the server.
        hand.addProperty("autoSpawn", false);
        json.getAsJsonArray("ais").add(hand);
        try {
            Files.writeString(config, json.toString());
            assertTrue(say("7").contains("§a配置已重载。"));
            assertNotNull(AIPlayConfig.get().findByName("H3Menu7"));
            assertTrue(sayJoined("2").contains(" §bH3Menu7§r"));

            // Broken JSON: the failure is told, the loaded config stays and the menu comes back.
            Files.writeString(config, "{ broken");
            String told = sayJoined("7");
            // A failed reload keeps the loaded config; H3Menu7 is still found afterwards.
            assertTrue(told.contains("§c配置重载失败: ") && told.contains("（保留当前配置）") && told.contains(MENU), told);
            assertNotNull(AIPlayConfig.get().findByName("H3Menu7"));
        } finally {
            // Restores the saved text and reloads it, dropping H3Menu7 whether or not the test
            // passed.
            Files.writeString(config, saved);
            AIPlayConfig.reload();
        }
    }
}
