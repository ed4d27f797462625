/*
 * Drives AIs through farming, fighting, fleeing, sleeping and portal tasks given by Steve's chat,
 * with each task run to its end by TestHost.task. The tests then check the resulting blocks,
 * inventory counts, health and dimension. Before each test the LLM server from TestHost.llm is
 * started or reused, and Steve is placed in the middle of the test area. After each test the AIs
 * are removed, the test's undo commands run, the time goes back to day, and every non-player
 * entity in the area is removed, so drops and mobs do not carry over to the next test.
 */
package com.milavo.mc.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.mc.TestHost;
import com.milavo.mc.player.AIFakePlayer;
import com.milavo.mc.player.AIPlayerManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Harvest, plant, attack, sleep, portal and fleeing as Steve's tasks. Area x 400..460, z 0..60. */
class FarmFightActionsTest {
    /** Commands that put back what a test changed in the world. */
    private final List<String> undo = new ArrayList<>();
    private final class_3222 steve = TestHost.steve();

    @BeforeEach
    void llm() throws Exception {
        // Each call also sets the config's default base URL to this server's port, so the AIs
        // created in the test talk to it.
        TestHost.llm();
        TestHost.command(steve, "/tp Steve 430 64 30 overworld");
    }

    @AfterEach
    void removeAisAndScene() {
        TestHost.removeAis();
        // Undo commands run in the order the test added them.
        for (String line : undo) TestHost.command(steve, line);
        TestHost.command(steve, "/time set day");
        // The box spans y 60..80 over the whole area. Players are excluded, so only mobs and item
        // drops are removed.
        for (class_1297 e : steve.method_51469().method_8333(null, new class_238(400, 60, 0, 460, 80, 60), e -> !(e instanceof class_1657))) {
            e.method_31745(class_1297.class_5529.field_26999);
        }
    }

    private static class_2248 block(int x, int y, int z) {
        return TestHost.SERVER.method_30002().method_8320(new class_2338(x, y, z)).method_26204();
    }

    @Test
    void harvestTakesOnlyTheMatureWheat() throws Exception {
        TestHost.command(steve, "/fill 449 63 9 450 63 10 farmland");
        TestHost.command(steve, "/fill 449 64 9 450 64 10 wheat[age=7]");
        // Two of the four are reset to young wheat, which leaves the mature pair on a diagonal.
        TestHost.command(steve, "/setblock 449 64 10 wheat");
        TestHost.command(steve, "/setblock 450 64 9 wheat");
        undo.add("/fill 449 64 9 450 64 10 air");
        undo.add("/fill 449 63 9 450 63 10 grass_block");
        // Standing in the middle of the four, every drop falls within its pickup reach.
        AIFakePlayer ai = TestHost.createAi("FfHarvest", 450, 10);
        TestHost.task(ai, "帮我 harvest wheat");
        // The mature pair is harvested and the young pair is left standing.
        assertEquals(class_2246.field_10124, block(449, 64, 9));
        assertEquals(class_2246.field_10124, block(450, 64, 10));
        assertEquals(class_2246.field_10293, block(449, 64, 10));
        assertEquals(class_2246.field_10293, block(450, 64, 9));
        // Gives the drops time to be picked up before counting.
        TestHost.ticks(20);
        assertEquals(2, TestHost.count(ai, "wheat"));
        // The number of seeds dropped varies, so only a lower bound is checked.
        assertTrue(TestHost.count(ai, "wheat_seeds") >= 2);
    }

    @Test
    void plantTillsTheGrassAndSowsOnlyWithAHoe() throws Exception {
        undo.add("/setblock 410 64 10 air");
        undo.add("/setblock 410 63 10 grass_block");
        AIFakePlayer ai = TestHost.createAi("FfPlant", 410.5, 10.5, "wooden_hoe", "wheat_seeds 3");
        TestHost.task(ai, "帮我 plant wheat");
        assertEquals(class_2246.field_10362, block(410, 63, 10));
        assertEquals(class_2246.field_10293, block(410, 64, 10));
        // Age 0 shows the wheat was freshly sown.
        assertEquals(0, TestHost.SERVER.method_30002().method_8320(new class_2338(410, 64, 10)).getAge());
        // One of the three seeds was used.
        assertEquals(2, TestHost.count(ai, "wheat_seeds"));

        AIFakePlayer noHoe = TestHost.createAi("FfNoHoe", 410.5, 40.5, "wheat_seeds 3");
        List<String> told = TestHost.task(noHoe, "帮我 plant wheat");
        assertTrue(told.contains("<FfNoHoe> 失败: 开垦耕地失败（需要锄头，如 wooden_hoe/stone_hoe/iron_hoe）"), told.toString());
        // Without a hoe the grass stays untilled and no seed is spent.
        assertEquals(class_2246.field_10219, block(410, 63, 40));
        assertEquals(3, TestHost.count(noHoe, "wheat_seeds"));
    }

    @Test
    void attackKillsTheCowAndTheZombieAndFindsNothingElse() throws Exception {
        TestHost.command(steve, "/summon cow 446 64 44");
        TestHost.command(steve, "/summon zombie 436 64 47");
        AIFakePlayer ai = TestHost.createAi("FfHunter", 441.5, 41.5);
        // The cow is 4.5 blocks east and 2.5 south of the AI; the zombie is 5.5 west and 5.5
        // south.
        TestHost.task(ai, "帮我 attack cow");
        TestHost.ticks(20);
        assertEquals(1, TestHost.count(ai, "beef"));
        TestHost.task(ai, "帮我 attack zombie");
        TestHost.ticks(20);
        assertEquals(1, TestHost.count(ai, "rotten_flesh"));
        // Both mobs are dead: no living non-player is left within 30 blocks of the AI.
        assertTrue(ai.method_51469().method_8333(ai, ai.method_5829().method_1014(30), e -> e instanceof class_1309 && !(e instanceof class_1657)).isEmpty());

        AIActions a = ai.getAIBrain().getActions();
        // Started directly with no pig nearby, the attack ends at once as SUCCESS with a message
        // rather than FAIL. reset clears it before teardown.
        a.startAttack("pig");
        assertEquals(AIActions.Status.SUCCESS, a.getStatus());
        assertEquals("附近没有pig可攻击", a.collectFeedback());
        a.reset();
    }

    @Test
    void lowHealthWithAZombieNearMakesItRunAway() throws Exception {
        AIFakePlayer ai = TestHost.createAi("FfRunner", 425.5, 20.5);
        TestHost.command(steve, "/summon zombie 430 64 20");
        // Sent as plain chat instead of task, because the wait task must still be running while
        // the zombie stands 4.5 blocks east.
        StandInHost.chat(steve, "帮我 wait");
        TestHost.ticks(20);
        // Healthy, it stays put.
        assertEquals(425.5, ai.method_23317(), 0.01);
        // Health goes from 20 to 20 - 15 = 5; the last assert shows it stays at 5 while fleeing.
        TestHost.command(steve, "/damage FfRunner 15");
        // Fleeing takes the AI more than 7.5 blocks west, straight away from the zombie, with z
        // staying within half a block of the start.
        assertTrue(TestHost.tickUntil(() -> ai.method_23317() < 418, 200));
        assertEquals(20.5, ai.method_23321(), 0.5);
        assertEquals(5.0f, ai.method_6032());
    }

    @Test
    void sleepFailsByDayAndWorksAtNight() throws Exception {
        TestHost.command(steve, "/setblock 446 64 14 red_bed");
        undo.add("/setblock 446 64 14 air");
        AIFakePlayer ai = TestHost.createAi("FfSleeper", 441.5, 11.5);
        TestHost.command(steve, "/time set day");
        List<String> told = TestHost.task(ai, "帮我 sleep");
        // By day the bed at 446 64 14 can't be used, and the failure is reported to Steve.
        assertTrue(told.contains("<FfSleeper> 失败: 无法睡觉（可能不是夜晚或床被挡住）"), told.toString());
        assertFalse(ai.isSleeping());
        TestHost.command(steve, "/time set night");
        TestHost.task(ai, "帮我 sleep");
        assertTrue(ai.isSleeping());
    }

    @Test
    void portalNeedsFourteenObsidianThenTakesItToTheNether() throws Exception {
        undo.add("/fill 420 64 40 445 68 60 air");
        // From here the frame goes up straight ahead, so the AI walks into the portal head-on.
        AIFakePlayer ai = TestHost.createAi("FfPorter", 432.9, 52.9, "obsidian 10", "flint_and_steel");
        List<String> told = TestHost.task(ai, "帮我 portal");
        // Ten obsidian is fewer than the 14 the message names, so the task fails with that
        // message.
        assertTrue(told.contains("<FfPorter> 失败: 黑曜石不足（建传送门需要14块）"), told.toString());
        TestHost.command(steve, "/give FfPorter obsidian 4");
        TestHost.task(ai, "帮我 portal");
        assertEquals(class_1937.NETHER, AIPlayerManager.get("FfPorter").method_51469().method_27983());
        // Giving exactly 4 more makes 14, and all of them go into the frame.
        assertEquals(0, TestHost.count(AIPlayerManager.get("FfPorter"), "obsidian"));
        int portal = 0;
        for (int x = 400; x <= 460; x++)
            for (int z = 38; z <= 60; z++)
                if (block(x, 65, z) == class_2246.NETHER_PORTAL) portal++;
        assertEquals(2, portal);
    }
}
