/*
 * Runs item tasks for AIs created by Steve and checks the resulting slots, counts, hunger and
 * messages. One test reads the AI's log files to find the order in which plan steps started.
 * Before each test Steve is placed in the test area. After each test the AIs are removed and
 * Steve's inventory is cleared, because the give tests hand items to him.
 */
package com.milavo.mc.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.mc.TestHost;
import com.milavo.mc.player.AIFakePlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Item actions and eating, run as Steve's tasks through the LLM stand-in. Area x 300..360, z 0..60. */
class ItemActionsTest {
    private final class_3222 steve = TestHost.steve();

    @BeforeEach
    void llm() throws Exception {
        TestHost.llm();
        TestHost.command(steve, "/tp Steve 330 64 30 overworld");
    }

    @AfterEach
    void removeAis() {
        TestHost.removeAis();
        TestHost.command(steve, "/clear Steve");
    }

    private static String id(net.minecraft.class_1799 s) {
        // Returns the path of the registry id, such as "dirt", or "" for an empty stack.
        return s.method_7960() ? "" : class_7923.field_41178.method_10221(s.method_7909()).method_12832();
    }

    @Test
    void equipWearsArmorAndHoldsTools() throws Exception {
        // The helmet sits in the selected slot, the sword in slot 1.
        AIFakePlayer ai = TestHost.createAi("ItemEquip", "iron_helmet 1", "diamond_sword 1");
        TestHost.task(ai, "帮我 equip iron_helmet");
        assertEquals("iron_helmet", id(ai.method_6118(class_1304.field_6169)));
        // Worn in the head slot, the helmet is no longer among the 36 slots that count checks.
        assertEquals(0, TestHost.count(ai, "iron_helmet"));
        TestHost.task(ai, "帮我 equip diamond_sword");
        // The sword ends up in the main hand.
        assertEquals("diamond_sword", id(ai.method_6047()));
    }

    @Test
    void dropThrowsTheStackOutOfReach() throws Exception {
        AIFakePlayer ai = TestHost.createAi("ItemDrop", "dirt 5");
        // Steve moves away so he can't pick up what is dropped.
        TestHost.command(steve, "/tp Steve 300 64 5");
        TestHost.task(ai, "帮我 drop dirt 2");
        TestHost.ticks(80);
        // After 80 ticks the AI has not picked the 2 dirt back up.
        assertEquals(3, TestHost.count(ai, "dirt"));
        List<?> items = ai.method_51469().method_8333(null, ai.method_5829().method_1014(5),
                e -> e instanceof class_1542 i && id(i.method_6983()).equals("dirt") && i.method_6983().method_7947() == 2);
        assertEquals(1, items.size());
    }

    @Test
    void giveWalksToTheCreatorWhoPicksItUp() throws Exception {
        AIFakePlayer ai = TestHost.createAi("ItemGive", "oak_planks 5");
        // Puts the AI 15 blocks from Steve, who is at 330 64 30.
        TestHost.command(steve, "/tp ItemGive 315 64 30");
        TestHost.task(ai, "帮我 give oak_planks 3");
        assertEquals(2, TestHost.count(ai, "oak_planks"));
        // The AI walked to within 2.5 blocks of Steve.
        assertTrue(Math.hypot(ai.method_23317() - 330, ai.method_23321() - 30) < 2.5);
        assertTrue(TestHost.tickUntil(() -> TestHost.count(steve, "oak_planks") == 3, 100));
    }

    @Test
    void eatsWhenHungryAndByItselfDuringATask() throws Exception {
        AIFakePlayer ai = TestHost.createAi("ItemEat", "cooked_beef 3");
        TestHost.command(steve, "/food ItemEat 10");
        TestHost.task(ai, "帮我 eat");
        // Hunger goes from 10 to 10 + 8 from one cooked beef = 18.
        assertEquals(18, ai.method_7344().method_7586());
        assertEquals(2, TestHost.count(ai, "cooked_beef"));

        // Food under 6 while a task runs.
        StandInHost.chat(steve, "帮我 wait");
        TestHost.command(steve, "/food ItemEat 4");
        // With hunger under 6, the AI eats within 5 ticks without ending the task: 4 + 8 = 12.
        assertTrue(TestHost.tickUntil(() -> ai.method_7344().method_7586() >= 6, 5));
        assertTrue(ai.getAIBrain().isActive());
        assertEquals(12, ai.method_7344().method_7586());
        assertEquals(1, TestHost.count(ai, "cooked_beef"));
    }

    @Test
    void openChestStoresThenTakes() throws Exception {
        AIFakePlayer ai = TestHost.createAi("ItemChest", "dirt 5", "iron_pickaxe 1");
        class_2338 pos = new class_2338(336, 64, 36);
        TestHost.command(steve, "/setblock 336 64 36 chest");
        // Kept so the chest's slots can be read after the tasks.
        class_1263 chest = (class_1263) ai.method_51469().method_8321(pos);
        TestHost.task(ai, "帮我 openChest");
        assertEquals(0, TestHost.count(ai, "dirt"));
        // The pickaxe is kept while the dirt is stored.
        assertEquals(1, TestHost.count(ai, "iron_pickaxe"));
        assertEquals("dirt", id(chest.method_5438(0)));
        assertFalse(TestHost.task(ai, "帮我 openChest dirt").contains("<ItemChest> 失败: 箱子里没有 dirt"));
        assertEquals(5, TestHost.count(ai, "dirt"));
        assertTrue(chest.method_5438(0).method_7960());
        // The teardown does not remove the chest, so this line does.
        TestHost.command(steve, "/setblock 336 64 36 air");
    }

    @Test
    void chatWaitFollowAndFinish() throws Exception {
        AIFakePlayer ai = TestHost.createAi("ItemTalk");
        int from = steve.messages.size();
        TestHost.task(ai, "帮我 chat 我来了");
        assertTrue(TestHost.said(from, "ItemTalk", "我来了"));
        // Steve hears the chatted text and then the task's completion line.
        assertTrue(TestHost.said(from, "ItemTalk", "任务完成！"));

        long start = TestHost.SERVER.method_3780();
        TestHost.task(ai, "帮我 wait");
        // Waiting lasts at least 80 server ticks.
        assertTrue(TestHost.SERVER.method_3780() - start >= 80);

        TestHost.task(ai, "帮我 follow");
        TestHost.command(steve, "/tp Steve 345 64 30");
        // Steve moves 15 blocks east, and the following AI must come within 2.5 blocks of him
        // within 300 ticks.
        assertTrue(TestHost.tickUntil(() -> Math.hypot(ai.method_23317() - 345, ai.method_23321() - 30) <= 2.5, 300));
    }

    @Test
    void planTasksRunsItsStepsInOrder() throws Exception {
        AIFakePlayer ai = TestHost.createAi("ItemPlan", "iron_helmet 1", "dirt 3");
        TestHost.command(steve, "/tp ItemPlan 320 64 30");
        // Steps are separated by semicolons. Dirt: 3 - 1 dropped - 2 given = 0.
        TestHost.task(ai, "帮我 planTasks equip iron_helmet; drop dirt 1; give dirt 2");
        assertEquals("iron_helmet", id(ai.method_6118(class_1304.field_6169)));
        assertEquals(0, TestHost.count(ai, "dirt"));
        assertTrue(TestHost.tickUntil(() -> TestHost.count(steve, "dirt") == 2, 100));
        List<String> started = new ArrayList<>();
        for (Path log : Files.list(TestHost.GAME_DIR.resolve("aiplay/logs")).toList())
            for (String l : Files.readAllLines(log))
                if (l.contains("ItemPlan: 开始子任务")) started.add(l.replaceFirst(".*\"action\":\"(\\w+)\".*", "$1"));
        assertEquals(List.of("equip", "drop", "give"), started);
    }

    @Test
    void fiveInvalidDecisionsPauseTheTask() throws Exception {
        AIFakePlayer ai = TestHost.createAi("ItemPause");
        int from = steve.messages.size();
        // moveTo without coordinates can't be carried out, and the test expects the pause message.
        TestHost.task(ai, "帮我 moveTo");
        assertTrue(TestHost.said(from, "ItemPause", "我连续遇到问题，先休息一下。你可以重新给我下指令。"));
    }

    @Test
    void failingItemActionsReportWhy() {
        AIFakePlayer ai = TestHost.createAi("ItemFail", "cooked_beef 1");
        AIActions a = ai.getAIBrain().getActions();
        // Each case gives the action to start and the feedback expected after one tick.
        String[][] cases = {
            {"equip", "背包里没有 golden_apple"}, {"drop", "背包里没有 stone"}, {"chest", "附近没有箱子"}};
        for (String[] c : cases) {
            switch (c[0]) {
                case "equip" -> a.startEquip("golden_apple");
                case "drop" -> a.startDrop("stone", 1);
                // The chest case: taking dirt with no chest nearby.
                default -> a.startChestTake("dirt");
            }
            a.tick();
            assertEquals(AIActions.Status.FAIL, a.getStatus(), c[0]);
            assertEquals(c[1], a.collectFeedback());
            a.reset();
        }
        // Full: nothing is eaten. Hungry with no food: fails.
        a.startEat();
        a.tick();
        assertEquals("现在不饿", a.collectFeedback());
        assertEquals(1, TestHost.count(ai, "cooked_beef"));
        a.reset();
        TestHost.command(steve, "/clear ItemFail");
        TestHost.command(steve, "/food ItemFail 10");
        a.startEat();
        a.tick();
        assertEquals(AIActions.Status.FAIL, a.getStatus());
        assertEquals("背包里没有食物", a.collectFeedback());
        assertFalse(ai.getAIBrain().isActive());
    }
}
