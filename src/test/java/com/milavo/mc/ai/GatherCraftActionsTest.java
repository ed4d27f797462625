/*
 * Runs gathering, crafting, smelting, placing, moving and exploring tasks for AIs created by
 * Steve, then checks the resulting blocks, counts and positions. One test calls AIPathfinder
 * directly instead of going through a task. Each test builds its scene with commands inside its
 * own area. After each test the AIs are removed and the air fill clears everything from y 64 up,
 * so the trench test refills the ground below that itself. Some failure cases start an action on
 * the AI's AIActions directly and tick it once to read its status and feedback.
 */
package com.milavo.mc.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.mc.TestHost;
import com.milavo.mc.player.AIFakePlayer;


import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Moving, digging, collecting, crafting, smelting, placing and exploring as Steve's tasks. Area x 200..260, z 0..60. */
class GatherCraftActionsTest {
    private final class_3222 steve = TestHost.steve();

    @BeforeEach
    void llm() throws Exception {
        TestHost.llm();
        TestHost.command(steve, "/tp Steve 230 64 30 overworld");
    }

    @AfterEach
    void removeAisAndScene() {
        TestHost.removeAis();
        // A block left by one scene would be the nearest target of another.
        TestHost.command(steve, "/fill 200 64 0 260 69 60 air");
    }

    /**
     * Reads the block from the AI's own world.
     */
    private static class_2248 block(AIFakePlayer ai, int x, int y, int z) {
        return ai.method_51469().method_8320(new class_2338(x, y, z)).method_26204();
    }

    /**
     * Returns null when no block of that type is found; the assertNull and assertNotNull checks
     * use this to tell whether a table or furnace was placed.
     */
    private static class_2338 near(AIFakePlayer ai, String type) {
        return AIWorldScanner.findNearest(ai, type, 4);
    }

    @Test
    void moveToJumpsAStepAndGoesAroundAWall() throws Exception {
        // Builds a one-high stone step and, further east, a three-high cobblestone wall from z 1
        // to 9 that can't be jumped.
        TestHost.command(steve, "/fill 205 64 2 209 64 8 stone");
        TestHost.command(steve, "/fill 213 64 1 213 66 9 cobblestone");
        AIFakePlayer ai = TestHost.createAi("GcMove", 202.5, 5.5);
        TestHost.task(ai, "帮我 moveTo 207 65 5");
        // The AI stands on top of the step, at y 65.
        assertEquals(65.0, ai.method_23318(), 0.01);
        // The path ends on a standable cell next to the target.
        assertTrue(Math.hypot(ai.method_23317() - 207.5, ai.method_23321() - 5.5) < 2);
        TestHost.task(ai, "帮我 moveTo 216 64 5");
        // The AI is past the wall at x 213 and back on the ground.
        assertTrue(ai.method_23317() > 214 && ai.method_23318() == 64.0);
        // Climbed and walked round, breaking nothing on the way.
        for (int x = 205; x <= 209; x++) assertEquals(class_2246.field_10340, block(ai, x, 64, 5));
        for (int y = 64; y <= 66; y++) assertEquals(class_2246.field_10445, block(ai, 213, y, 5));
    }

    @Test
    void pathStepsDownKeepsAFloorAndCutsNoCorner() {
        var level = steve.method_51469();
        // Down from a platform 3 high.
        TestHost.command(steve, "/fill 202 64 52 205 66 55 stone");
        // The platform's top is at y 67, three blocks above the goal at y 64.
        List<class_2338> down = AIPathfinder.findPath(level, new class_2338(203, 67, 53), new class_2338(212, 64, 53));
        assertFalse(down.isEmpty());
        assertEquals(64, down.get(down.size() - 1).method_10264());
        // Round a pit 4 deep and a diagonal wall whose blocks touch only at their corners.
        TestHost.command(steve, "/fill 215 60 50 217 63 60 air");
        // Places nine two-high blocks along a diagonal; the start 226 55 and the goal 231 52 lie
        // on opposite sides of it.
        for (int i = 0; i <= 8; i++) TestHost.command(steve, "/fill " + (224 + i) + " 64 " + (50 + i) + " " + (224 + i) + " 65 " + (50 + i) + " stone");
        for (int[] leg : new int[][]{{212, 55, 220, 55}, {226, 55, 231, 52}}) {
            class_2338 from = new class_2338(leg[0], 64, leg[1]);
            List<class_2338> path = AIPathfinder.findPath(level, from, new class_2338(leg[2], 64, leg[3]));
            // More than 8 nodes shows a detour rather than the straight 8-block crossing.
            assertTrue(path.size() > 8, "detour " + path);
            for (class_2338 p : path) {
                assertTrue(AIPathfinder.isSolid(level, p.method_10069(0, -1, 0)), "no floor at " + p);
                int dx = p.method_10263() - from.method_10263(), dz = p.method_10260() - from.method_10260();
                // A diagonal step counts only when both side cells are walkable, so the path never
                // slips between the diagonal wall's touching corners.
                if (dx != 0 && dz != 0) {
                    assertTrue(AIPathfinder.isWalkable(level, from.method_10069(dx, 0, 0))
                            && AIPathfinder.isWalkable(level, from.method_10069(0, 0, dz)), "corner cut at " + p);
                }
                // Each node is checked against the node before it.
                from = p;
            }
        }
        // The teardown fill starts at y 64, so the trench is refilled here.
        TestHost.command(steve, "/fill 215 60 50 217 62 60 dirt");
        TestHost.command(steve, "/fill 215 63 50 217 63 60 grass_block");
    }

    @Test
    void digBreaksTheBlockAndPicksUpItsDrop() throws Exception {
        TestHost.command(steve, "/setblock 206 64 14 oak_planks");
        AIFakePlayer ai = TestHost.createAi("GcDig", 201.5, 14.5);
        // The AI starts 4.5 blocks away and must walk up to the block to dig it.
        TestHost.task(ai, "帮我 dig 206 64 14");
        assertEquals(class_2246.field_10124, block(ai, 206, 64, 14));
        assertEquals(1, TestHost.count(ai, "oak_planks"));
    }

    @Test
    void collectFellsThreeLogsFromATree() throws Exception {
        TestHost.command(steve, "/fill 238 66 3 242 68 7 oak_leaves");
        TestHost.command(steve, "/fill 240 64 5 240 68 5 oak_log");
        AIFakePlayer ai = TestHost.createAi("GcLogs", 232.5, 5.5);
        // The column holds five logs under leaves, so collecting 3 must leave 2.
        TestHost.task(ai, "帮我 collect oak_log 3");
        assertEquals(3, TestHost.count(ai, "oak_log"));
        int left = 0;
        for (int y = 64; y <= 68; y++) if (block(ai, 240, y, 5) == class_2246.OAK_LOG) left++;
        assertEquals(2, left);
        // A drop on the ground is walked to and picked up.
        TestHost.command(steve, "/summon cow 236 64 12");
        TestHost.command(steve, "/kill cow");
        // Collecting beef must not fail, because the killed cow's drop lies on the ground.
        assertFalse(TestHost.task(ai, "帮我 collect beef 1").contains("<GcLogs> 失败: 附近没有可采集的beef"));
        assertEquals(1, TestHost.count(ai, "beef"));
    }

    @Test
    void collectStoneCraftsAndPlacesWhatItNeeds() throws Exception {
        TestHost.command(steve, "/fill 221 64 20 221 67 20 stone");
        AIFakePlayer ai = TestHost.createAi("GcStone", 220.5, 20.5, "oak_planks 8", "stick 4");
        // With no pickaxe, the AI first crafts one and a table, and places the table next to it.
        TestHost.task(ai, "帮我 collect cobblestone 4");
        assertEquals(4, TestHost.count(ai, "cobblestone"));
        assertEquals(1, TestHost.count(ai, "wooden_pickaxe"));
        // Planks: 8 - 4 for the table - 3 for the pickaxe = 1. Sticks: 4 - 2 = 2.
        assertEquals(1, TestHost.count(ai, "oak_planks"));
        assertEquals(2, TestHost.count(ai, "stick"));
        assertNotNull(near(ai, "crafting_table"));
    }

    @Test
    void craftMakesPlanksSticksTableThenPickaxe() throws Exception {
        AIFakePlayer ai = TestHost.createAi("GcCraft", 205.5, 30.5, "oak_log 3");
        TestHost.task(ai, "帮我 craft oak_planks 3");
        // Each of the 3 logs makes 4 planks, 12 in all.
        assertEquals(12, TestHost.count(ai, "oak_planks"));
        TestHost.task(ai, "帮我 craft stick");
        // One stick recipe turns 2 planks into 4 sticks, leaving 10 planks.
        assertEquals(4, TestHost.count(ai, "stick"));
        TestHost.task(ai, "帮我 craft crafting_table");
        assertEquals(1, TestHost.count(ai, "crafting_table"));
        // A crafted table stays in the inventory until it is needed.
        assertNull(near(ai, "crafting_table"));
        TestHost.task(ai, "帮我 craft wooden_pickaxe");
        // The table was placed from the inventory before the 3x3 recipe.
        assertEquals(0, TestHost.count(ai, "crafting_table"));
        assertNotNull(near(ai, "crafting_table"));
        assertEquals(1, TestHost.count(ai, "wooden_pickaxe"));
        // 10 planks - 4 for the table - 3 for the pickaxe = 3.
        assertEquals(3, TestHost.count(ai, "oak_planks"));
        assertEquals(2, TestHost.count(ai, "stick"));
    }

    @Test
    void smeltBuildsAFurnaceAndTurnsRawIronIntoIngots() throws Exception {
        AIFakePlayer ai = TestHost.createAi("GcSmelt", 245.5, 40.5, "raw_iron 2", "cobblestone 8", "oak_planks 8");
        // The AI crafts a table and a furnace before smelting; all 8 cobblestone go into the
        // furnace.
        assertFalse(TestHost.task(ai, "帮我 smelt iron_ingot 2").contains("<GcSmelt> 失败: 背包里没有可熔炼成 iron_ingot 的材料"));
        assertEquals(2, TestHost.count(ai, "iron_ingot"));
        assertEquals(0, TestHost.count(ai, "raw_iron"));
        assertEquals(0, TestHost.count(ai, "cobblestone"));
        assertNotNull(near(ai, "furnace"));
        assertNotNull(near(ai, "crafting_table"));

        // What the furnace already holds goes back into the inventory, not lost.
        class_1263 furnace = (class_1263) ai.method_51469().method_8321(near(ai, "furnace"));
        // Slots 0 and 1 are filled with other items before the next smelt.
        furnace.method_5447(0, new class_1799(AICrafting.resolveItem("cobblestone"), 3));
        furnace.method_5447(1, new class_1799(AICrafting.resolveItem("oak_log"), 2));
        TestHost.command(steve, "/give GcSmelt raw_iron 1");
        TestHost.task(ai, "帮我 smelt iron_ingot 1");
        assertEquals(3, TestHost.count(ai, "iron_ingot"));
        // The 3 cobblestone and 2 logs taken out of the furnace come back to the inventory.
        assertEquals(3, TestHost.count(ai, "cobblestone"));
        assertEquals(2, TestHost.count(ai, "oak_log"));
    }

    @Test
    void placePutsTheBlockAtTheSpot() throws Exception {
        AIFakePlayer ai = TestHost.createAi("GcPlace", 210.5, 45.5, "oak_planks 2");
        TestHost.task(ai, "帮我 place 214 64 45 oak_planks");
        assertEquals(class_2246.OAK_PLANKS, block(ai, 214, 64, 45));
        // One of the 2 planks was placed.
        assertEquals(1, TestHost.count(ai, "oak_planks"));
    }

    @Test
    void exploreWalksOffSomewhere() throws Exception {
        AIFakePlayer ai = TestHost.createAi("GcExplore", 230.5, 30.5);
        TestHost.task(ai, "帮我 explore");
        // The AI ends up more than 12 blocks from where it started.
        assertTrue(Math.hypot(ai.method_23317() - 230.5, ai.method_23321() - 30.5) > 12);
    }

    @Test
    void failedGatheringAndCraftingIsReportedToTheCreator() throws Exception {
        AIFakePlayer ai = TestHost.createAi("GcMissing", 250.5, 55.5);
        int from = steve.messages.size();
        TestHost.task(ai, "帮我 collect diamond_ore 2");
        // No diamond ore is built in this area, so the task fails with that report.
        assertTrue(steve.messages.subList(from, steve.messages.size()).contains("<GcMissing> 失败: 附近没有可采集的diamond_ore"));

        AIFakePlayer poor = TestHost.createAi("GcPoor", 255.5, 55.5, "oak_planks 2", "stick 2");
        from = steve.messages.size();
        TestHost.task(poor, "帮我 craft wooden_pickaxe");
        assertTrue(steve.messages.subList(from, steve.messages.size()).contains("<GcPoor> 失败: 没有配方或材料不足，无法合成 wooden_pickaxe"));
        // The pickaxe needs 3 planks but only 2 are held, so none are used.
        assertEquals(2, TestHost.count(poor, "oak_planks"));

        // Enough for the pickaxe but no table near or carried, and too few planks left for one.
        AIActions a = poor.getAIBrain().getActions();
        TestHost.command(steve, "/give GcPoor oak_planks 1");
        // Started directly, a single tick is enough to reach FAIL.
        a.startCraft("wooden_pickaxe", 1);
        a.tick();
        assertEquals(AIActions.Status.FAIL, a.getStatus());
        assertEquals("需要工作台才能合成 wooden_pickaxe", a.collectFeedback());
        // The failed craft used none of the 3 planks.
        assertEquals(3, TestHost.count(poor, "oak_planks"));
        a.reset();
    }
}
