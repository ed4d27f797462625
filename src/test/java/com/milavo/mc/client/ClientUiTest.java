/*
 * Exercises the client side through TestHost.CLIENT (C): the command typed on the client, the
 * management screen and the create screen. Helpers read C.describeScreen() as text lines and press
 * buttons by their position in the children list; clicks are 1-based. After each click, settle
 * runs a few ticks so the server can act and the screen can show its next snapshot. Tests restore
 * opOnly, config.json and any added AIs in finally blocks or with remove commands at the end.
 */
package com.milavo.mc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.milavo.mc.TestHost;
import com.milavo.mc.config.AIConfigEntry;
import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.player.AIPlayerManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_364;
import net.minecraft.class_4185;

import org.junit.jupiter.api.Test;

/** Client command, management screen and create screen, all through Steve's client. */
class ClientUiTest {
    private static final class_310 C = TestHost.CLIENT;

    /** Long enough for a request to reach the server and the answering snapshot the screen. */
    private static void settle() {
        TestHost.ticks(3);
    }

    private static String screen() {
        // The text description is what every helper parses: "  text: ..." lines for AI rows and
        // info, and button "..." entries for labels.
        return C.describeScreen();
    }

    private static void openUi() {
        // Every helper treats a null result from runCommand and click as success.
        assertNull(C.runCommand("/aiplayminecraft ui"));
        settle();
        assertInstanceOf(AIPlayUiScreen.class, C.field_1755);
    }

    /** Presses the first button whose label starts with the text. */
    private static void press(String label) {
        // Scans C.field_1755.children() in order, so when two buttons share a label prefix the
        // earlier child wins. The click index is i+1 because clicks count from 1. Failing prints
        // the whole screen description for diagnosis.
        List<class_364> w = C.field_1755.children();
        for (int i = 0; i < w.size(); i++) {
            if (w.get(i) instanceof class_4185 b && b.getMessage().getString().startsWith(label)) {
                assertNull(C.click(i + 1));
                settle();
                return;
            }
        }
        fail("no button " + label + " in\n" + screen());
    }

    /** Presses a row button (0 spawn/remove, 1 delete, 2 refresh) of the AI, paging to its row. */
    private static void onRow(String name, int column) {
        // Each AI row contributes one line containing "  (创建者 " and three buttons, and these row
        // buttons lead the children. Row k's button for a column is therefore child 3k+column, or
        // click 3k+column+1. Example: delete (column 1) on the second row (k=1) clicks 5. When the
        // name is not on the page, the helper goes to the next page, giving up after 30 pages.
        for (int page = 0; page < 30; page++) {
            List<String> rows = screen().lines().filter(l -> l.contains("  (创建者 ")).toList();
            for (int k = 0; k < rows.size(); k++) {
                if (rows.get(k).startsWith("  text: " + name + "  (")) {
                    assertNull(C.click(3 * k + column + 1));
                    settle();
                    return;
                }
            }
            press("下一页");
        }
        fail(name + " is not listed");
    }

    private static String rowInfo(String name) {
        List<String> lines = screen().lines().toList();
        // The info line comes right after the name line; stopping at size-1 keeps i+1 in range.
        // Only the current page is searched, so null also means the AI is on another page.
        for (int i = 0; i < lines.size() - 1; i++) {
            if (lines.get(i).startsWith("  text: " + name + "  (")) return lines.get(i + 1);
        }
        return null;
    }

    @Test
    void clientCommandOpensTheScreenOrRunsOnTheServerAsSteve() {
        class_3222 steve = TestHost.steve();
        C.method_1507(null);
        openUi();
        assertTrue(screen().contains("text: AIPlay Minecraft 管理界面"), screen());
        // After settle, the loading placeholder must be gone, so the snapshot has arrived.
        assertFalse(screen().contains("正在从服务器加载数据"), screen());

        int before = steve.messages.size();
        // Commands with and without a leading slash both run on the server as Steve; their output
        // arrives in Steve's messages, not on the client.
        assertNull(C.runCommand("/aiplayminecraft create Cli14 no k14"));
        assertNull(C.runCommand("aiplayminecraft list"));
        settle();
        String got = String.join("\n", steve.messages.subList(before, steve.messages.size()));
        assertTrue(got.contains("Cli14 §a创建成功") && got.contains(" §bCli14§r "), got);
        assertEquals("Steve", AIPlayConfig.get().findByName("Cli14").creatorName);
        assertTrue(AIPlayerManager.isSpawned("Cli14"));
        // Only the ui subcommand opens a screen; create and list leave the management screen as it
        // was.
        assertInstanceOf(AIPlayUiScreen.class, C.field_1755, "only ui opens a screen");

        C.runCommand("aiplayminecraft remove Cli14");
        settle();
        assertNull(AIPlayConfig.get().findByName("Cli14"));
    }

    @Test
    void managementScreenActsAndShowsEachResultAsANewSnapshot() throws Exception {
        openUi();
        press("新建AI");
        // Field 1 takes the name and field 4 the key; the other create-screen fields keep their
        // defaults here.
        C.type(1, "Ui15");
        C.type(4, "k15");
        press("创建并生成");
        AIPlayConfig cfg = AIPlayConfig.get();
        assertTrue(rowInfo("Ui15").endsWith("[在线]"), screen());
        // Column 0 toggles the AI: the first press despawns an online AI and the second spawns it
        // again.
        onRow("Ui15", 0);
        assertFalse(AIPlayerManager.isSpawned("Ui15"));
        assertTrue(rowInfo("Ui15").endsWith("[离线]"), screen());
        onRow("Ui15", 0);
        assertTrue(AIPlayerManager.isSpawned("Ui15") && rowInfo("Ui15").endsWith("[在线]"), screen());

        // Reload reads the file: saved "否", then changed only in memory.
        cfg.findByName("Ui15").replyToAll = false;
        AIPlayConfig.save();
        cfg.findByName("Ui15").replyToAll = true;
        onRow("Ui15", 2);
        assertTrue(rowInfo("Ui15").contains("回复所有人:是"), screen());
        press("重载配置");
        // cfg is fetched again after the reload because opOnly is read from it below.
        cfg = AIPlayConfig.get();
        assertTrue(rowInfo("Ui15").contains("回复所有人:否"), screen());
        String saved = Files.readString(TestHost.GAME_DIR.resolve("aiplay/config.json"));
        try {
            Files.writeString(TestHost.GAME_DIR.resolve("aiplay/config.json"), "{ broken");
            int before = TestHost.steve().messages.size();
            press("重载配置");
            // The first message after the broken-file reload is the failure, and the row still
            // shows the values loaded before it.
            assertTrue(TestHost.steve().messages.get(before).startsWith("§c配置重载失败: "), screen());
            assertTrue(rowInfo("Ui15").contains("回复所有人:否"), screen());
        } finally {
            // Puts back the good file without reloading; memory already matches it.
            Files.writeString(TestHost.GAME_DIR.resolve("aiplay/config.json"), saved);
        }

        boolean op = cfg.opOnly;
        try {
            // The press flips opOnly and saves it to the file. The button label shows the new
            // state: "关" when it was on before, "开" when it was off.
            press("仅OP模式: ");
            assertEquals(!op, AIPlayConfig.get().opOnly);
            assertTrue(Files.readString(TestHost.GAME_DIR.resolve("aiplay/config.json"))
                    .contains("\"opOnly\": " + !op));
            assertTrue(screen().contains("button \"仅OP模式: " + (op ? "关" : "开") + "\""), screen());
        } finally {
            AIPlayConfig.get().opOnly = op;
            AIPlayConfig.save();
        }

        // Seven more AIs: six rows on the first page, the rest behind 下一页.
        for (int i = 0; i < 7; i++) {
            AIConfigEntry e = new AIConfigEntry();
            e.name = "Pg15_" + i;
            e.autoSpawn = false;
            AIPlayConfig.get().ais.add(e);
        }
        try {
            onRow("Ui15", 2);
            assertEquals(6, screen().lines().filter(l -> l.contains("  (创建者 ")).count(), screen());
            for (int n = 0; rowInfo("Pg15_6") == null && n < 30; n++) press("下一页");
            assertNotNull(rowInfo("Pg15_6"), screen());
            press("上一页");
            assertNull(rowInfo("Pg15_6"), screen());
        } finally {
            // Removes the seven and saves, even on failure, so other tests see the usual list.
            for (int i = 0; i < 7; i++) AIPlayConfig.get().removeByName("Pg15_" + i);
            AIPlayConfig.save();
        }
        // Column 1 deletes: the entry goes, the AI leaves, and the row disappears from the
        // refreshed screen.
        onRow("Ui15", 1);
        assertNull(AIPlayConfig.get().findByName("Ui15"));
        assertFalse(AIPlayerManager.isSpawned("Ui15"));
        assertNull(rowInfo("Ui15"), screen());
        press("关闭");
        assertNull(C.field_1755);
    }

    @Test
    void createScreenSendsExactlyTheChosenSettings() {
        class_3222 steve = TestHost.steve();
        openUi();
        press("新建AI");
        assertInstanceOf(AIPlayCreateScreen.class, C.field_1755);
        // Switches reply-to-all off. Running init again for a resize must keep the choice, not
        // rebuild the button with the default.
        press("回复所有人");
        // A resize runs init again; the button still tells the kept setting.
        C.field_1755.init(C, 640, 360);
        assertTrue(screen().contains("button \"回复所有人: 否\""), screen());
        int before = steve.messages.size();
        // A two-letter name is rejected on the client: the name field is cleared, the screen
        // stays, and no message reaches Steve.
        C.type(1, "ab");
        C.type(4, "k16");
        press("创建并生成");
        assertInstanceOf(AIPlayCreateScreen.class, C.field_1755);
        assertTrue(screen().contains("[1] text field \"\""), screen());
        assertEquals(before, steve.messages.size(), "nothing is sent for a short name");

        C.type(1, "Cr16");
        press("no");
        // Two presses of the provider button move it to the Qwen choice, which saves the dashscope
        // base URL checked below; field 7 takes the model.
        press("AI服务商");
        press("AI服务商");
        assertTrue(screen().contains("button \"AI服务商: 通义千问(阿里)\""), screen());
        C.type(7, "qwen-max");
        press("重生位置");
        press("创建并生成");
        assertInstanceOf(AIPlayUiScreen.class, C.field_1755);
        AIConfigEntry e = AIPlayConfig.get().findByName("Cr16");
        // The saved entry is compared field by field: an empty skinFile with Steve's own textures,
        // respawnMode set by one press of the respawn button, and Steve as creator.
        assertEquals(List.of("k16", "https://dashscope.aliyuncs.com/compatible-mode/v1", "qwen-max", "death", "", "Steve"),
                List.of(e.apiKey, e.baseUrl, e.model, e.respawnMode, e.skinFile, e.creatorName));
        assertEquals(steve.method_7334().properties().get("textures").iterator().next().value(), e.skinTextures);
        assertTrue(!e.replyToAll && e.autoSpawn && AIPlayerManager.isSpawned("Cr16"));
        assertTrue(rowInfo("Cr16").contains("回复所有人:否  自动生成:是  [在线]"), screen());

        // Auto-spawn off: saved, not joined; then the server's own checks, each refusing.
        press("新建AI");
        C.type(1, "Cr16b");
        C.type(4, "k");
        // Turning auto-spawn off saves the entry without joining it.
        press("自动生成");
        press("创建并生成");
        e = AIPlayConfig.get().findByName("Cr16b");
        assertTrue(e != null && !e.autoSpawn && !AIPlayerManager.isSpawned("Cr16b"));
        int count = AIPlayConfig.get().ais.size();
        // Each row gives name, skin, key and a fragment of the expected refusal. The screen sends
        // these values, so the server's own checks refuse them. Each refusal must be the last
        // message Steve received, and the entry count must stay the same.
        String[][] bad = {{"9abc", "no", "k", "AI名称必须为"}, {"Cr16", "no", "k", "已存在名为 Cr16"},
                {"Steve", "no", "k", "名为 Steve 的玩家已在线"}, {"Cr16c", "nosuch", "k", "皮肤文件不存在"},
                {"Cr16c", "no", " ", "API Key 不能为空"}};
        for (String[] b : bad) {
            press("新建AI");
            C.type(1, b[0]);
            C.type(2, b[1]);
            C.type(4, b[2]);
            press("创建并生成");
            assertTrue(steve.messages.get(steve.messages.size() - 1).contains(b[3]), String.join(",", b));
        }
        assertEquals(count, AIPlayConfig.get().ais.size());

        press("新建AI");
        // The back button returns from the create screen to the management screen.
        press("返回");
        assertInstanceOf(AIPlayUiScreen.class, C.field_1755);
        // Removes both AIs created here, so other tests do not see them.
        TestHost.command(steve, "/aiplayminecraft remove Cr16");
        TestHost.command(steve, "/aiplayminecraft remove Cr16b");
    }
}
