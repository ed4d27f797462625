package com.milavo.mc.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.mc.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AI players living in the world, talking through the LLM stand-in. Area x 100..160, z 0..60. */
class AIPlayerLifeTest {
    /**
     * JUnit makes a new instance for each test, so these are fetched again per test;
     * players.method_14566(name) serves below as a lookup that gives null for a name not in the
     * list.
     */
    private final class_3222 steve = TestHost.steve();
    private final class_3324 players = TestHost.SERVER.method_3760();

    @BeforeEach
    void llm() throws Exception {
        TestHost.llm();
        TestHost.command(steve, "/tp Steve 130 64 30 overworld");
    }

    @AfterEach
    void removeAis() {
        TestHost.removeAis();
        TestHost.command(steve, "/tp Steve 130 64 30 overworld");
    }

    /** Ticks for a while so that replies already on their way arrive. */
    private static void settle() throws InterruptedException {
        // The condition is never true, so this runs the whole 150-tick limit, giving late replies
        // time to appear before an absence is asserted.
        TestHost.tickUntil(() -> false, 150);
    }

    /**
     * Horizontal distance from the first and third coordinates; height is left out, so a step up
     * onto the platform does not count against closeness.
     */
    private static double dist(class_1297 a, class_1297 b) {
        return Math.hypot(a.method_23317() - b.method_23317(), a.method_23321() - b.method_23321());
    }

    @Test
    void autoSpawnAisJoinAtStartAndAllLeaveAtStop() {
        AIFakePlayer auto = TestHost.createAi("LifeAutoOn");
        TestHost.createAi("LifeAutoOff").getEntry().autoSpawn = false;

        StandInHost.stop(TestHost.SERVER);
        assertNull(players.method_14566("LifeAutoOn"));
        assertNull(players.method_14566("LifeAutoOff"));
        assertTrue(auto.method_31481());

        // Firing Fabric's SERVER_STARTED event directly must bring back only the autoSpawn AI, and
        // as a new object.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(TestHost.SERVER);
        class_3222 back = players.method_14566("LifeAutoOn");
        assertNotNull(back);
        assertNotSame(auto, back);
        assertNull(players.method_14566("LifeAutoOff"));
    }

    @Test
    void otherPlayersChatIsAnsweredOnlyWhenReplyToAll() throws Exception {
        TestHost.createAi("LifeChatAll");
        TestHost.createAi("LifeChatOwn").getEntry().replyToAll = false;
        class_3222 alex = TestHost.player("Alex");
        // said(from, ...) is given this index, so that lines Steve received before this point are
        // not matched.
        int from = steve.messages.size();

        StandInHost.chat(alex, "早上好");
        assertTrue(TestHost.tickUntil(() -> TestHost.said(from, "LifeChatAll", "收到：早上好"), 500));
        settle();
        assertFalse(TestHost.said(from, "LifeChatOwn", "收到：早上好"));

        StandInHost.chat(steve, "你好");
        assertTrue(TestHost.tickUntil(() -> TestHost.said(from, "LifeChatOwn", "收到：你好"), 500));
    }

    @Test
    void repliesWaitThreeSecondsAndAnErrorStatusGivesTheApology() throws Exception {
        AIFakePlayer ai = TestHost.createAi("LifeCool");
        ai.getEntry().apiKey = "wrong-key";
        class_3222 alex = TestHost.player("Alex");
        int from = steve.messages.size();
        long first = System.currentTimeMillis();

        StandInHost.chat(alex, "你好");
        assertTrue(TestHost.tickUntil(() -> TestHost.said(from, "LifeCool", "抱歉，我暂时无法思考（接口返回 401）。"), 500));
        ai.getEntry().apiKey = "test-key";
        StandInHost.chat(alex, "还在吗");
        settle();
        assertFalse(TestHost.said(from, "LifeCool", "收到：还在吗"));

        // Sleeps until 3.1 s after the first chat, 100 ms past the three-second wait; Math.max
        // keeps the argument from going negative, which Thread.sleep rejects.
        Thread.sleep(Math.max(0, first + 3100 - System.currentTimeMillis()));
        StandInHost.chat(alex, "还在吗");
        assertTrue(TestHost.tickUntil(() -> TestHost.said(from, "LifeCool", "收到：还在吗"), 500));
    }

    @Test
    void creatorsFixedOrdersFollowStayKeepDistanceGoHomeAndCancel() throws Exception {
        // Steve on a 1-block-high platform: coming within 2 blocks means jumping up onto it.
        TestHost.command(steve, "/fill 100 64 0 112 64 40 stone");
        try {
            // Steve stands on the platform at height 65; the AI is put at x 118, six blocks past
            // the platform's x 112 edge, on ground at 64.
            TestHost.command(steve, "/tp Steve 106 65 10");
            AIFakePlayer ai = TestHost.createAi("LifeOrders");
            TestHost.command(steve, "/tp LifeOrders 118 64 10");
            int from = steve.messages.size();

            StandInHost.chat(steve, "过来");
            assertTrue(TestHost.tickUntil(() -> dist(ai, steve) <= 2.0, 400), "at " + ai.method_73189());
            assertTrue(TestHost.said(from, "LifeOrders", "好的，我跟着你！"));
            // Getting within 2 blocks required climbing, so the AI must now stand at 65.
            assertEquals(65.0, ai.method_23318(), 0.01);
            TestHost.command(steve, "/tp Steve 106 65 25");
            assertTrue(TestHost.tickUntil(() -> dist(ai, steve) <= 2.0, 400), "at " + ai.method_73189());

            StandInHost.chat(steve, "停下");
            // After the stop order the AI must hold this spot to 0.01 for 40 ticks, although Steve
            // moves 12 blocks away.
            double x = ai.method_23317(), z = ai.method_23321();
            TestHost.command(steve, "/tp Steve 106 65 37");
            TestHost.ticks(40);
            assertEquals(x, ai.method_23317(), 0.01);
            assertEquals(z, ai.method_23321(), 0.01);

            StandInHost.chat(steve, "跟远点");
            assertTrue(TestHost.tickUntil(() -> dist(ai, steve) <= 4.0, 400), "at " + ai.method_73189());
            // Keep-distance must close to 4 blocks, and 20 ticks later it must still be farther
            // than 3, so it halts between 3 and 4.
            TestHost.ticks(20);
            assertTrue(dist(ai, steve) > 3.0, "stopped at " + dist(ai, steve));

            StandInHost.chat(steve, "跟近点");
            assertTrue(TestHost.tickUntil(() -> dist(ai, steve) <= 1.2, 400), "at " + ai.method_73189());

            TestHost.command(steve, "/tp LifeOrders 3 64 3 the_nether");
            StandInHost.chat(steve, "回家");
            // The go-home order takes effect inside the chat call: the world and position are
            // checked at once, with no ticks between.
            assertSame(TestHost.SERVER.method_30002(), ai.method_51469());
            var spawn = TestHost.SERVER.method_30002().method_74854().method_74897();
            // Home is the centre of the spawn block, at +0.5 on both axes, and at the height
            // method_8624 gives for that column.
            assertEquals(spawn.method_10263() + 0.5, ai.method_23317(), 0.01);
            assertEquals(spawn.method_10260() + 0.5, ai.method_23321(), 0.01);
            assertEquals(TestHost.SERVER.method_30002().method_8624(net.minecraft.class_2902.class_2903.field_13197,
                    spawn.method_10263(), spawn.method_10260()), ai.method_23318(), 0.01);
            assertFalse(ai.isFollowing());

            StandInHost.chat(steve, "帮我 wait");
            assertTrue(ai.getAIBrain().isActive());
            StandInHost.chat(steve, "取消任务");
            assertFalse(ai.getAIBrain().isActive());
            assertFalse(ai.isFollowing());
            assertTrue(TestHost.said(from, "LifeOrders", "好的，任务取消，我休息一下。"));
        } finally {
            // Removes the platform even when an assertion fails, so later tests in this area start
            // on open ground.
            TestHost.command(steve, "/fill 100 64 0 112 64 40 air");
        }
    }

    @Test
    void creatorsChatLikeLinesGetARepliesAndStartNoTask() throws Exception {
        AIFakePlayer ai = TestHost.createAi("LifeTalk");
        int from = steve.messages.size();

        StandInHost.chat(steve, "你在干什么");
        assertTrue(TestHost.tickUntil(() -> TestHost.said(from, "LifeTalk", "收到：你在干什么"), 500));
        assertFalse(ai.getAIBrain().isActive());
        StandInHost.chat(steve, "你好");
        assertFalse(ai.getAIBrain().isActive());
    }

    @Test
    void aKilledAiComesBackAfterThreeSecondsAsANewPlayerNextToItsCreator() throws Exception {
        AIFakePlayer ai = TestHost.createAi("LifeDeath");
        TestHost.command(steve, "/tp LifeDeath 150 64 50");
        TestHost.command(steve, "/kill LifeDeath");
        assertTrue(ai.method_29504());
        int killedAt = TestHost.SERVER.method_3780();

        assertTrue(TestHost.tickUntil(() -> AIPlayerManager.get("LifeDeath") != ai, 200));
        int waited = TestHost.SERVER.method_3780() - killedAt;
        // Three seconds is 60 ticks at the game's 20 ticks per second; 58..62 allows two ticks
        // either way.
        assertTrue(waited >= 58 && waited <= 62, "respawned after " + waited + " ticks");
        AIFakePlayer back = AIPlayerManager.get("LifeDeath");
        assertSame(back, players.method_14566("LifeDeath"));
        assertTrue(back.method_5805());
        assertTrue(ai.method_31481());
        // Respawn is beside the creator: Steve's 130, 30 plus 2 on each axis gives 132, 32, not
        // the death spot of 150, 50.
        assertEquals(132.0, back.method_23317(), 0.01);
        assertEquals(32.0, back.method_23321(), 0.01);
    }

    @Test
    void respawnPlaceIsTheWorldSpawnWithoutTheCreatorOrTheDeathPlace() throws Exception {
        AIFakePlayer ai = TestHost.createAi("LifePlace");
        TestHost.command(steve, "/tp Steve 130 64 30 the_nether");
        TestHost.command(steve, "/kill LifePlace");
        assertTrue(TestHost.tickUntil(() -> AIPlayerManager.get("LifePlace") != ai, 200));
        AIFakePlayer atSpawn = AIPlayerManager.get("LifePlace");
        assertSame(TestHost.SERVER.method_30002(), atSpawn.method_51469());
        // With Steve in the nether, the AI is expected at world spawn: the centre of block 0, 0 in
        // method_30002's world.
        assertEquals(0.5, atSpawn.method_23317(), 0.01);
        assertEquals(0.5, atSpawn.method_23321(), 0.01);

        // With respawnMode set to death, dying at 155 64 55 in the nether must give 155.5, 55.5 in
        // Steve's world.
        atSpawn.getEntry().respawnMode = "death";
        TestHost.command(steve, "/tp LifePlace 155 64 55 the_nether");
        TestHost.command(steve, "/kill LifePlace");
        assertTrue(TestHost.tickUntil(() -> AIPlayerManager.get("LifePlace") != atSpawn, 200));
        AIFakePlayer atDeath = AIPlayerManager.get("LifePlace");
        assertSame(steve.method_51469(), atDeath.method_51469());
        assertEquals(155.5, atDeath.method_23317(), 0.01);
        assertEquals(55.5, atDeath.method_23321(), 0.01);
    }

    @Test
    void debugLogGetsTheAisDecisions() throws Exception {
        TestHost.createAi("LifeLog");
        Path log = TestHost.GAME_DIR.resolve("aiplay/logs/ai-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + ".log");

        StandInHost.chat(steve, "帮我 wait");
        assertTrue(TestHost.tickUntil(() -> {
            try {
                return Files.readString(log).contains("LifeLog: 决策输出: {\"action\":\"wait\"}");
            } catch (Exception e) {
                return false;
            }
        }, 500));
        assertTrue(Files.readString(log).contains("LifeLog: 接收目标: wait"));
    }
}
