/*
 * Runs one high-level action at a time for an AI-controlled fake player. A start* method stores
 * the action name and its parameters in fields and usually sets the status to RUNNING, then tick()
 * is called repeatedly and dispatches on that name until a step calls success or fail, which store
 * the feedback text and stop movement. The walking actions share moveToward and updateStuck: these
 * steer with aiFace/aiForward, jump one-block steps, mine two-high walls and give up after long
 * stalls. Some actions hand control to others by rewriting the action field: collect switches to
 * dig once it reaches a block, and dig returns to collect while a batch count remains. Several
 * fields are shared between actions (stuckTicks, craftItem for equip and craft,
 * dropItemId/dropCount for drop and give, waitTicks for wait and chat), so each start method
 * resets the ones its tick reads. tickSurvival is a separate entry point that can flee or eat
 * without changing the action status.
 */
package com.milavo.mc.ai;

import com.milavo.mc.AIPlayMod;
import com.milavo.mc.player.AIFakePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_10730;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1428;
import net.minecraft.class_1429;
import net.minecraft.class_1452;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1510;
import net.minecraft.class_1542;
import net.minecraft.class_1545;
import net.minecraft.class_1548;
import net.minecraft.class_1560;
import net.minecraft.class_1588;
import net.minecraft.class_1613;
import net.minecraft.class_1628;
import net.minecraft.class_1642;
import net.minecraft.class_1661;
import net.minecraft.class_1702;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2609;
import net.minecraft.class_2680;
import net.minecraft.class_2846;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3861;
import net.minecraft.class_3956;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_9334;
import net.minecraft.class_9696;

/**
 * 动作执行引擎：外部通过 start* 启动动作，并用 collectFeedback() 读取结果。
 * 通过 ai.aiForward()/aiFace() 让假人真实走路，而非瞬移。
 * 状态机：空闲 → 运行 → 成功/失败（带 feedback）。
 */
public class AIActions {
    /**
     * IDLE until a start call, RUNNING while tick() does work, and SUCCESS or FAIL until the next
     * start or reset. startAttack with no target and startFollow jump straight to SUCCESS without
     * passing through RUNNING.
     */
    public enum Status { IDLE, RUNNING, SUCCESS, FAIL }

    private final AIFakePlayer ai;
    private Status status = Status.IDLE;
    private String action = "";
    private String feedback = "";
    /**
     * Counts consecutive ticks in which the player reported being stuck. updateStuck clears it on
     * any free tick, and most start methods zero it so an old stall does not carry over.
     */
    private int stuckTicks = 0;
    /**
     * Debounce counter for tryClearPathToDig: a blocker must be seen on four ticks in a row before
     * it is mined.
     */
    private int clearPathTicks = 0;
    /**
     * Counts ticks spent facing a two-high wall in moveToward, and a break is tried on every 20th.
     * After a failed break it is set to 10, so the next multiple of 20 comes 10 ticks later
     * instead of 20.
     */
    private int breakBlockTicks = 0; // 面前墙状态下的挖方块冷却，用于解除前向阻挡

    public AIActions(AIFakePlayer ai) {
        this.ai = ai;
    }

    public Status getStatus() { return status; }
    public String getAction() { return action; }
    /** 取走最近一次动作反馈 */
    public String collectFeedback() { return feedback; }

    /**
     * Also turns off batch collect mode, so a dig that runs later finishes as a plain dig instead
     * of counting toward an old collect batch. Per-action fields are left as they are, because
     * every start method sets the ones its tick reads.
     */
    public void reset() {
        status = Status.IDLE; action = ""; feedback = "";
        clearPathTicks = 0; breakBlockTicks = 0;
        collectModeActive = false; collectNeeded = 0;
        ai.aiStop();
    }

    /**
     * Does nothing unless RUNNING. The switch reads the current action value on every tick, so a
     * mid-action switch such as collect to dig takes effect on the next call. Any exception thrown
     * by an action is logged and turned into a FAIL, so the caller only ever sees the status
     * change.
     */
    public void tick() {
        if (status != Status.RUNNING) return;
        try {
            switch (action) {
                case "move": tickMove(); break;
                case "dig": tickDig(); break;
                case "attack": tickAttack(); break;
                case "collect": tickCollect(); break;
                case "equip": tickEquip(); break;
                case "craft": tickCraft(); break;
                case "smelt": tickSmelt(); break;
                case "eat": tickEat(); break;
                case "sleep": tickSleep(); break;
                case "place": tickPlace(); break;
                case "chest": tickChest(); break;
                case "portal": tickPortal(); break;
                case "explore": tickExplore(); break;
                case "follow": tickFollow(); break;
                case "chat": tickChat(); break;
                case "wait": tickWait(); break;
                case "drop": tickDrop(); break;
                case "give": tickGive(); break;
                case "harvest": tickHarvest(); break;
                case "plant": tickPlant(); break;
                // An action name with no matching case ends as FAIL on its first tick.
                default: fail("未知动作: " + action); break;
            }
        } catch (Exception e) {
            AIPlayMod.logWarn(ai.getEntry().name + " 动作 " + action + " 异常: " + e);
            fail("动作执行异常");
        }
    }

    /**
     * Both terminal helpers stop the player, so walking input does not continue after the action
     * has ended.
     */
    private void success(String msg) { status = Status.SUCCESS; feedback = msg; ai.aiStop(); }
    private void fail(String msg) { status = Status.FAIL; feedback = msg; ai.aiStop(); }

    // ===== MOVE : 走向目标（自动 A* 绕障）=====
    private class_2338 moveTarget;
    // 缓存的路径（世界坐标序列），每 recomputeTicks 重新 A*
    private List<class_2338> path;
    /**
     * Index into path of the next waypoint that has not yet been reached.
     */
    private int pathIdx;
    /**
     * Countdown until the next A* search; it is decremented once per tickMove.
     */
    private int recomputeTicks;

    /**
     * Clearing path makes the first tick run A* at once.
     */
    public void startMoveTo(class_2338 target) {
        action = "move"; moveTarget = target;
        path = null; pathIdx = 0; recomputeTicks = 0;
        moveTicks = 0; stuckTicks = 0;
        status = Status.RUNNING;
    }

    /**
     * Counts tickMove calls since the start; past 900 (45 seconds at the 20 ticks per second
     * implied by the 60-tick recompute) the move fails.
     */
    private int moveTicks;

    /**
     * Arrival is tested on horizontal distance only: the squared distance to the target block's
     * centre must be under 0.36, that is within 0.6 blocks, whatever the height difference.
     * Example: target (10, 64, 10) has centre x 10.5, z 10.5; a player at x 10.1, z 10.2 gives dx
     * 0.4, dz 0.3, hd 0.25, so the move succeeds.
     */
    private void tickMove() {
        if (moveTarget == null) { fail("目标为空"); return; }
        class_243 p = ai.method_73189();
        double dx = moveTarget.method_10263() + 0.5 - p.field_1352;
        double dz = moveTarget.method_10260() + 0.5 - p.field_1350;
        double hd = dx * dx + dz * dz;
        if (hd < 0.36) { success("到达目标位置"); return; }

        // 定期 A* 重算
        if (recomputeTicks-- <= 0 || path == null) {
            recomputeTicks = 60; // 3 秒重算一次
            // A search is run from the player's current block and pathIdx restarts at 0 because
            // the new list begins near the player. When findPath returns null, path stays null and
            // the search is tried again on every tick.
            path = AIPathfinder.findPath(ai.method_51469(), ai.method_24515(), moveTarget);
            pathIdx = 0;
        }
        if (path == null || path.isEmpty()) {
            // A* 找不到路（如被完全包围），退化为直线走
            moveToward(new class_243(moveTarget.method_10263() + 0.5, moveTarget.method_10264() + 0.5, moveTarget.method_10260() + 0.5), false);
        } else {
            // 把路径当作路标，前进到当前路标点
            while (pathIdx < path.size()) {
                // Waypoints within 0.7 blocks horizontally (0.49 squared) are skipped within the
                // same tick, so the player steers at the first waypoint still ahead of it.
                // Example: a waypoint centred 0.5 east and 0.4 north gives 0.25 + 0.16 = 0.41 <
                // 0.49 and is passed.
                class_2338 wp = path.get(pathIdx);
                double wdx = wp.method_10263() + 0.5 - p.field_1352, wdz = wp.method_10260() + 0.5 - p.field_1350;
                if (wdx * wdx + wdz * wdz < 0.49) { pathIdx++; continue; }
                moveToward(new class_243(wp.method_10263() + 0.5, wp.method_10264() + 0.5, wp.method_10260() + 0.5), false);
                break;
            }
            // Using up every waypoint counts as arrival, even when the 0.6-block check above has
            // not yet fired.
            if (pathIdx >= path.size()) { success("到达目标位置"); return; }
        }
        // recomputeTicks is above 55 only on the tick of a search and the four after it (values 60
        // down to 56). A stall in that window discards the path so A* runs again on the next tick;
        // later stalls wait for the normal timer.
        if (ai.aiWasStuck() && recomputeTicks > 55) path = null; // 卡住时立即重算一次
        // updateStuck returns true only when it has already failed the action, so the timeout
        // count is skipped.
        if (updateStuck()) return;
        if (++moveTicks > 900) { fail("移动超时"); return; }
    }

    /** 高层：随机探索 — 在当前位置周围随机找个点走过去 */
    public void startExplore() {
        // moveTarget is cleared so the first tick picks a fresh random destination.
        action = "explore";
        moveTarget = null; path = null; pathIdx = 0; recomputeTicks = 0;
        moveTicks = 0; stuckTicks = 0;
        status = Status.RUNNING;
    }

    /**
     * The random point is chosen once; after that the action is an ordinary move, with the same
     * arrival, stall and 900-tick limits. The distance is 16 plus a random value from 0 to 16, and
     * the height stays at the player's current block. Example: an angle of 0 and d = 20 give a
     * target 20 blocks along +x on the same z.
     */
    private void tickExplore() {
        if (moveTarget == null) {
            class_5819 rnd = ai.method_59922();
            double ang = rnd.method_43058() * Math.PI * 2;
            int d = 16 + rnd.method_43048(17); // 16~32 格
            class_2338 p = ai.method_24515();
            moveTarget = new class_2338(p.method_10263() + (int) (Math.cos(ang) * d), p.method_10264(),
                p.method_10260() + (int) (Math.sin(ang) * d));
        }
        tickMove();
    }

    /** 一格步进：面向目标走过去，必要时跳跃 */
    private void moveToward(class_243 t, boolean sprint) {
        // Stops within 0.3 blocks horizontally so the player does not orbit a waypoint. It sprints
        // when asked or when more than 10 blocks away. The wall-mining branch is checked only when
        // no one-block step is ahead.
        class_243 p = ai.method_73189();
        double dx = t.field_1352 - p.field_1352, dz = t.field_1350 - p.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.3) { ai.aiStop(); return; }
        ai.aiFace(t.field_1352, t.field_1351, t.field_1350);
        ai.aiForward(sprint || dist > 10);
        // 脚前是一格台阶就跳过去
        if (shouldJumpAhead(t)) {
            ai.aiJump();
        } else if (frontWallSolid(t) && (++breakBlockTicks % 20) == 0) {
            // 脚前和头前都是实心方块 → 跳跃无解，尝试挖掉阻挡解围
            if (!ai.tryBreakObstacle()) breakBlockTicks = 10;
        }
    }

    /**
     * 前探一格：脚前 1.1 格处脚平面是实心、脚上一格是空气 → 刚好是一格台阶 → 建议跳跃。
     */
    private boolean shouldJumpAhead(class_243 target) {
        // Probes the block 1.1 blocks ahead in the horizontal direction of the target, at the
        // player's foot height. Example: a player at (0.5, 64, 0.5) heading toward +x probes x =
        // 1.6, block (1, 64, 0); it jumps if that block is solid and (1, 65, 0) is not. A
        // direction shorter than 0.001 returns false to avoid dividing by zero.
        class_243 p = ai.method_73189();
        double dx = target.field_1352 - p.field_1352, dz = target.field_1350 - p.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-3) return false;
        class_2338 foot = new class_2338((int) Math.floor(p.field_1352 + dx / len * 1.1),
            (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350 + dz / len * 1.1));
        return AIPathfinder.isSolid(ai.method_51469(), foot)
            && !AIPathfinder.isSolid(ai.method_51469(), foot.method_10084());
    }

    /** 前方 1.1 格处脚平面和头平面都是实心（一堵 2 格高的墙挡住去路） */
    private boolean frontWallSolid(class_243 target) {
        // Uses the same probe cell as shouldJumpAhead but needs both the foot and head blocks to
        // be solid, so jumping cannot clear the obstacle.
        class_243 p = ai.method_73189();
        double dx = target.field_1352 - p.field_1352, dz = target.field_1350 - p.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-3) return false;
        class_2338 foot = new class_2338((int) Math.floor(p.field_1352 + dx / len * 1.1),
            (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350 + dz / len * 1.1));
        return AIPathfinder.isSolid(ai.method_51469(), foot) && AIPathfinder.isSolid(ai.method_51469(), foot.method_10084());
    }

    /**
     * Shared by every walking action. The warning is logged on the first stuck tick, a
     * trapped-player rescue is tried on the tenth, and after 100 consecutive stuck ticks the
     * action fails. Callers that ignore the return value still stop, because fail has already
     * changed the status.
     */
    private boolean updateStuck() {
        if (ai.aiWasStuck()) {
            if (++stuckTicks == 1) {
                AIDebugLog.warn(ai.getEntry().name, "移动受阻(" + action + ")，触发连续跳跃越过障碍");
            }
            // 受阻达 10 tick 仍未移动：可能头顶被封住，先挖开头顶块试图脱困
            if (stuckTicks == 10) rescueIfTrapped();
            if (stuckTicks > 100) { fail("移动受阻"); return true; }
        } else stuckTicks = 0;
        return false;
    }

    /** 深坑困局救援：头顶一格是实心方块 → 挖掉头顶块 */
    private void rescueIfTrapped() {
        // Only the block directly above the player's feet block is checked and broken. Errors are
        // logged and swallowed so the stall count keeps running.
        try {
            class_3218 level = ai.method_51469();
            class_2338 above = ai.method_24515().method_10084();
            if (AIPathfinder.isSolid(level, above)) {
                ai.field_13974.method_14266(above);
                AIDebugLog.warn(ai.getEntry().name, "深坑救援：挖开头顶方块脱困");
            }
        } catch (Exception e) {
            AIPlayMod.logWarn(ai.getEntry().name + " 深坑救援异常: " + e);
        }
    }

    /**
     * 生存直觉反应：低血量且附近有敌对生物 → 立刻朝远离敌人的方向跑；饥饿且背包有
     * 食物 → 自动进食。
     * @return true=触发了生存反应
     */
    public boolean tickSurvival() {
        // Runs two checks in order. With health below 8 and something matched by
        // findNearestHostile within 14 blocks, the player takes one sprinting step away.
        // Otherwise, with a food level below 6 and food in the inventory, it eats one item at
        // once. It returns true when a reaction took this tick, and it leaves status and action
        // untouched.
        try {
            if (ai.method_6032() < 8.0f) {
                class_1297 enemy = findNearestHostile(14);
                if (enemy != null) {
                    // 朝远离敌人的方向跑 16 格
                    class_243 p = ai.method_73189();
                    class_243 away = p.method_1020(enemy.method_73189());
                    // When the enemy stands on almost the same spot (squared length under 0.01),
                    // +x is used so that normalising has a direction.
                    if (away.method_1027() < 0.01) away = new class_243(1, 0, 0);
                    // The height part of the offset is dropped before normalising, so the flee
                    // point lies 16 blocks away horizontally. Example: player (0, 64, 0), enemy
                    // (3, 64, 4): away (-3, 0, -4) normalises to (-0.6, 0, -0.8), giving target
                    // (-9.6, 64, -12.8).
                    class_243 t = p.method_1019(new class_243(away.field_1352, 0, away.field_1350).method_1029().method_1021(16));
                    moveToward(t, true);
                    AIDebugLog.warn(ai.getEntry().name, "生存反应：生命低，逃离敌对生物");
                    return true;
                }
            }
            // 饥饿直觉：饱食度 <6 且背包里有食物就直接吃一口
            if (ai.method_7344().method_7586() >= 6) return false;
            int slot = findFoodSlot();
            if (slot < 0) return false;
            class_1661 inv = ai.method_31548();
            class_1799 stack = inv.method_5438(slot);
            class_4174 fp = stack.method_58694(class_9334.field_50075);
            if (fp == null) return false;
            // The food component is applied straight to the food data without a use animation, and
            // one item is taken from the stack; an emptied slot is set to the shared empty stack.
            ai.method_7344().method_7579(fp);
            stack.method_7934(1);
            if (stack.method_7960()) inv.method_5447(slot, class_1799.field_8037);
            AIDebugLog.info(ai.getEntry().name, "生存反应：进食恢复饥饿");
            return true;
        } catch (Exception e) {
            AIPlayMod.logWarn(ai.getEntry().name + " 生存检查异常: " + e);
            return false;
        }
    }

    /**
     * The search area is the player's box grown by radius on every side, so it is a cuboid, not a
     * sphere. The entity with the smallest squared distance wins, and null comes back when none
     * matches.
     */
    private class_1297 findNearestHostile(int radius) {
        class_3218 level = ai.method_51469();
        class_238 box = ai.method_5829().method_1014(radius);
        List<class_1297> list = level.method_8333(ai, box,
            e -> e != ai && e instanceof class_1588);
        class_1297 best = null; double bestDist = Double.MAX_VALUE;
        class_243 p = ai.method_73189();
        for (class_1297 e : list) {
            double d = e.method_5707(p);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    // ===== DIG : 走到一个方块旁然后挖掉它 =====
    private class_2338 digPos;
    /**
     * Set once the start-dig action has been sent for the current digPos, so it is sent only once
     * per target.
     */
    private boolean digStarted;
    /**
     * Ticks since digging began on the current target; the block is forced to break at 20.
     */
    private int digTicks;
    /**
     * Ticks spent standing still after the target has gone, which leaves time for its drops to be
     * picked up.
     */
    private int digCollectTicks;
    private int digSeq; // 每次挖掘会话递增的序号，用于包配对

    /**
     * Can also be entered from tickCollect, which sets these same fields itself and keeps collect
     * mode on.
     */
    public void startDig(class_2338 pos) {
        action = "dig"; digPos = pos; digStarted = false; digTicks = 0;
        digCollectTicks = 0; stuckTicks = 0; clearPathTicks = 0;
        status = Status.RUNNING;
    }

    /**
     * Order per tick: if the block is already air, wait 30 ticks and then finish; if farther than
     * 4 blocks from its centre, walk; otherwise face it, make sure a usable tool is held, clear
     * anything in between, send the start action, and force the break after 20 ticks. Hardness
     * does not change this timing.
     */
    private void tickDig() {
        class_3218 level = ai.method_51469();
        class_2680 st = level.method_8320(digPos);
        if (st.method_26215()) {
            // 方块已消失：给掉落物一小段时间被拾取，再结束本次挖掘
            if (digCollectTicks < 30) { digCollectTicks++; ai.aiStop(); return; }
            digCollectTicks = 0;
            finishDigIfDone();
            return;
        }
        class_243 c = class_243.method_24953(digPos);
        if (ai.method_73189().method_1022(c) > 4) {
            moveToward(c, false);
            updateStuck();
            return;
        }
        ai.aiFace(c.field_1352, c.field_1351, c.field_1350);
        // 挖前先装备合适工具，没有能采集掉落物的工具就就地合成
        if (!ensureDigTool(st)) return;
        // 到目标方块的路上有实心方块挡着就先打通通道
        if (!hasAirPathToDig()) {
            // true means a blocker is being handled (debounced or just broken) and digging waits.
            // false while a blocker is still present means it could not be broken, so the dig
            // fails.
            if (tryClearPathToDig()) return;
            fail("目标方块被实心方块挡住且无法挖开通道");
            return;
        }

        // The start action carries a fresh sequence number from digSeq and the face chosen by
        // faceToward.
        if (!digStarted) {
            digStarted = true; digTicks = 0;
            // 模拟"开始挖掘"
            ai.field_13974.method_14263(digPos, class_2846.class_2847.field_12968, faceToward(digPos), ++digSeq, -1);
        }
        // The start tick counts as 1, so the forced break happens on the 20th tick after digging
        // began.
        digTicks++;
        // 简化：约 20 tick 内挖完（模拟挖掘时间），然后强制破坏
        if (digTicks < 20) {
            // 计时期间方块已消失：进入拾取等待
            if (level.method_8320(digPos).method_26215()) digCollectTicks = 0;
            return;
        }
        // If the forced break is refused, another dig action with a new sequence number is sent
        // before failing.
        if (!level.method_8320(digPos).method_26215()) {
            boolean broke = ai.field_13974.method_14266(digPos);
            if (broke) {
                // 下一 tick 目标方块检测为空气，在上方 digCollectTicks 短暂停顿后本次完成
                digCollectTicks = 0;
            } else {
                ai.field_13974.method_14263(digPos, class_2846.class_2847.field_12971, faceToward(digPos), ++digSeq, -1);
                fail("无法挖掉这个方块"); return;
            }
        } else {
            digCollectTicks = 0;
        }
    }

    /** 采集/挖掘完成的后处理：采集批次模式 → 扣减批次计数、继续下一个；普通挖掘模式 → 直接成功 */
    private void finishDigIfDone() {
        // In batch collect mode each broken block lowers collectNeeded by one, whatever it drops.
        // Example: collecting 3 logs, the third broken block brings the count to 0 and the batch
        // succeeds; after the first two the action returns to collect.
        if (!collectModeActive) { success("挖掉了方块"); return; }
        collectNeeded--;
        AIDebugLog.info(ai.getEntry().name, "采集进度: " + collectItem + " 还需 " + collectNeeded);
        if (collectNeeded <= 0) {
            collectModeActive = false;
            digPos = null;
            success("采集完成，已收集 " + collectItem);
        } else {
            // 继续下一个：回到 collect 状态重新寻找方块
            digPos = null; digStarted = false; action = "collect";
            collectScanTicks = 10; // 下一 tick 立即重新扫描，不等完整间隔
        }
    }

    /** 根据工具等级选最合适的工具装备到手上 */
    private void equipForDig(class_2680 st) {
        // Tool choice is left entirely to the fake player's equipBestTool.
        ai.equipBestTool(st);
    }

    /** 装备挖掘工具；需要特定工具才有掉落物而手上没有时，先合成对应工具，再不行降级合成木质工具。无法获得时 fail 并返回 false */
    private boolean ensureDigTool(class_2680 st) {
        // When the state's method_29291 check is false, the best available tool is equipped and
        // digging goes on. Otherwise the action continues if the held item passes method_7951 for
        // the state. If it does not, the needed tool is crafted, and if that fails a wooden tool
        // of the same kind is crafted, but only when none is already carried. Example: need
        // "iron_pickaxe" gives kind "pickaxe" and fallback "wooden_pickaxe". When the fallback is
        // crafted the method returns true without testing the new tool again.
        String blockName = class_7923.field_41175.method_10221(st.method_26204()).method_12832();
        if (!st.method_29291()) {
            equipForDig(st);
            return true;
        }
        equipForDig(st);
        if (ai.method_6047().method_7951(st)) return true;
        String need = requiredToolFor(st);
        if (need == null) return true;
        String err = tryCraftTool(need);
        if (err == null) {
            AIDebugLog.info(ai.getEntry().name, "为挖掘 " + blockName + " 自动合成了 " + need);
            equipForDig(st); // 刚合成出来的新工具，再选一次最合适的装备手上
            return true;
        }
        String kind = need.substring(need.indexOf('_') + 1);
        String wooden = "wooden_" + kind;
        if (!wooden.equals(need) && findInventorySlot(wooden) < 0) {
            if (tryCraftTool(wooden) == null) { // 高阶材质缺料，降级最简木质工具
                AIDebugLog.info(ai.getEntry().name, "为挖掘 " + blockName + " 先合成了 " + wooden);
                equipForDig(st);
                return true;
            }
        }
        fail("需要 " + need + " 才能采集 " + blockName
            + "（" + err + "），请先收集对应材料或合成工具");
        return false;
    }

    /** 该方块必须用什么工具采集才会掉落物，返回如 "iron_pickaxe"/"stone_axe"，没要求返回 null。
        没有匹配的标签也返回 null。 */
    private String requiredToolFor(class_2680 st) {
        // The tool kind comes from the first matching tag, tested in the order pickaxe, axe,
        // shovel, hoe. The tier comes from three level tags tested from the highest down, with
        // wooden as the default. It returns null when no kind tag matches or when the state fails
        // its method_29291 check.
        String kind = null;
        if (st.method_26164(class_3481.field_33715)) kind = "pickaxe";
        else if (st.method_26164(class_3481.field_33713)) kind = "axe";
        else if (st.method_26164(class_3481.field_33716)) kind = "shovel";
        else if (st.method_26164(class_3481.field_33714)) kind = "hoe";
        if (kind == null) return null;
        if (!st.method_29291()) return null;
        String tier;
        if (st.method_26164(class_3481.field_33717)) tier = "diamond_";
        else if (st.method_26164(class_3481.field_33718)) tier = "iron_";
        else if (st.method_26164(class_3481.field_33719)) tier = "stone_";
        else tier = "wooden_";
        return tier + kind;
    }

    /** 合成一个工具；需要工作台时就地放置（没有就先合成）工作台后重试。成功返回 null，失败返回原因 */
    private String tryCraftTool(String itemId) {
        // Retries only when the crafting error text mentions the crafting table. It first places a
        // table from the inventory, or crafts one and then places it, and then crafts again. The
        // result is the last error message, or null once the item has been crafted.
        String err = AICrafting.craft(ai, itemId, 1);
        if (err != null && err.contains("工作台")) {
            if (findInventorySlot("crafting_table") >= 0) {
                if (placeAdjacent("crafting_table")) err = AICrafting.craft(ai, itemId, 1);
            } else if (AICrafting.craft(ai, "crafting_table", 1) == null && placeAdjacent("crafting_table")) {
                err = AICrafting.craft(ai, itemId, 1);
            }
        }
        return err;
    }

    /** 玩家与目标方块之间没有挡路的实心方块 */
    private boolean hasAirPathToDig() {
        return findBlockingToDig() == null;
    }

    /** 先查玩家正前方一格，再查眼睛到目标的连线，返回第一个挡路的实心方块（不含目标自身） */
    private class_2338 findBlockingToDig() {
        // Probes first the foot-level cell 1.1 blocks toward the target (the target itself is
        // skipped), so a block in front of the feet is cleared before the line of sight is traced.
        class_243 c = class_243.method_24953(digPos);
        class_243 p = ai.method_73189();
        double dx = c.field_1352 - p.field_1352, dz = c.field_1350 - p.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 1e-3) {
            class_2338 foot = new class_2338((int) Math.floor(p.field_1352 + dx / len * 1.1),
                (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350 + dz / len * 1.1));
            if (!foot.equals(digPos) && AIPathfinder.isSolid(ai.method_51469(), foot)) return foot;
        }
        return findBlockingBetween(digPos);
    }

    /** 从玩家眼睛到目标方块中心这条连线上，找到第一个挡路的实心方块(不含目标自身、不含脚下和头部方块) */
    private class_2338 findBlockingBetween(class_2338 target) {
        try {
            // Samples the eye-to-centre line every 0.5 blocks from t = 1.0 while t < len - 0.6.
            // Example: len 3.0 samples t = 1.0, 1.5 and 2.0, since 2.5 is not below 2.4. Any
            // exception counts as no blocker.
            class_243 eye = ai.method_33571();
            class_243 c = class_243.method_24953(target);
            class_243 d = c.method_1020(eye);
            double len = d.method_1033();
            if (len <= 1.0) return null; // 已经在目标旁边了
            // 玩家自身占着的两格(脚下/头部)永远不算挡路，不应该去挖自己
            class_2338 selfFeet = ai.method_24515();
            class_2338 selfHead = selfFeet.method_10084();
            d = d.method_1029();
            for (double t = 1.0; t < len - 0.6; t += 0.5) { // 跳过头尾,各留一定余量
                class_2338 bp = new class_2338((int) Math.floor(eye.field_1352 + d.field_1352 * t),
                    (int) Math.floor(eye.field_1351 + d.field_1351 * t), (int) Math.floor(eye.field_1350 + d.field_1350 * t));
                if (bp.equals(target)) continue;
                if (bp.equals(selfFeet) || bp.equals(selfHead)) continue;
                if (AIPathfinder.isSolid(ai.method_51469(), bp)) return bp;
            }
            return null;
        } catch (Exception e) {
            return null; // 出错按无挡处理
        }
    }

    /** 挖掉玩家与目标之间首个挡路的实心方块；返回 true 表示本 tick 在处理挡路方块 */
    private boolean tryClearPathToDig() {
        // A blocker with negative hardness cannot be mined, so false is returned and tickDig
        // fails. Otherwise the first three ticks only count, and on the fourth the best tool is
        // equipped and the blocker is broken without any dig timing.
        class_2338 blocker = findBlockingToDig();
        if (blocker == null) { clearPathTicks = 0; return false; }
        class_2680 bs = ai.method_51469().method_8320(blocker);
        // 基岩等不可破坏方块挖不动，直接放弃
        if (bs.method_26214(ai.method_51469(), blocker) < 0) {
            clearPathTicks = 0;
            AIDebugLog.warn(ai.getEntry().name, "通往挖掘目标的通道被不可破坏方块挡住: " + class_7923.field_41175.method_10221(bs.method_26204()).method_12832());
            return false;
        }
        // 防抖：连续 4 tick 都判挡路才去挖
        if (++clearPathTicks < 4) return true;
        clearPathTicks = 0;
        equipForDig(bs);
        ai.field_13974.method_14266(blocker);
        AIDebugLog.warn(ai.getEntry().name, "挖掘前打通通道：挖掉了 " + class_7923.field_41175.method_10221(bs.method_26204()).method_12832());
        return true;
    }

    /** 估算玩家所在一侧的面（用于挖掘方块的 face 参数） */
    private class_2350 faceToward(class_2338 pos) {
        // Picks the axis along which the player is farthest from the block's centre; ties favour
        // x, then z, over y. The face on the player's side of that axis is returned. Example: the
        // player offset by (2, 1, -0.5) from the centre picks x, and since dx > 0 it returns the
        // +x face.
        class_243 c = class_243.method_24953(pos);
        class_243 p = ai.method_73189();
        double dx = p.field_1352 - c.field_1352, dy = p.field_1351 - c.field_1351, dz = p.field_1350 - c.field_1350;
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return dx > 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (az >= ay) return dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
        return dy > 0 ? class_2350.field_11036 : class_2350.field_11033;
    }

    // ===== ATTACK : 靠近并攻击指定类型实体 =====
    private int attackTargetId;
    private int attackTicks;

    /**
     * The target is picked once, as the nearest match within 24 blocks. Only its entity id is
     * kept, so each tick looks it up again and a removed entity ends the attack. With no match the
     * action is SUCCESS immediately and tick() has nothing to run.
     */
    public void startAttack(String entityType) {
        class_1297 target = findAttackTarget(entityType);
        if (target == null) { status = Status.SUCCESS; action = ""; feedback = "附近没有" + entityType + "可攻击"; return; }
        action = "attack"; attackTargetId = target.method_5628(); attackTicks = 0; stuckTicks = 0; status = Status.RUNNING;
    }

    /**
     * Chases at a sprint beyond 3.5 blocks. attackTicks grows only on in-range ticks, so the
     * 500-tick limit allows about 62 swings.
     */
    private void tickAttack() {
        class_3218 level = ai.method_51469();
        class_1297 target = level.method_8469(attackTargetId);
        if (target == null || !target.method_5805()) { success("目标已解决"); return; }
        class_243 t = target.method_73189();
        double dist = ai.method_73189().method_1022(t);
        if (dist > 3.5) {
            moveToward(t, true);
            updateStuck();
            return;
        }
        ai.aiFace(t.field_1352, t.field_1351, t.field_1350);
        // The attack cooldown is reset after every swing; 8 ticks between swings let it recover,
        // so each hit deals the full damage.
        if (++attackTicks % 8 == 0) { // 每 0.4 秒攻击一次
            ai.method_7324(target);
            ai.method_7350();
        }
        if (attackTicks > 500) fail("未能击败目标");
    }

    /**
     * Same nearest-by-squared-distance pick as findNearestHostile, over a box grown by 24 blocks.
     */
    private class_1297 findAttackTarget(String type) {
        class_3218 level = ai.method_51469();
        class_238 box = ai.method_5829().method_1014(24);
        List<class_1297> list = level.method_8333(ai, box, e -> e != ai && entityMatches(e, type));
        class_1297 best = null; double bestDist = Double.MAX_VALUE;
        class_243 p = ai.method_73189();
        for (class_1297 e : list) {
            double d = e.method_5707(p);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    /**
     * The name is lower-cased and compared exactly. "animal" and "passive" share one class test,
     * and any other name, null included, falls back to the class_1588 test that findNearestHostile
     * uses.
     */
    private boolean entityMatches(class_1297 e, String type) {
        String t = type == null ? "" : type.toLowerCase();
        if (t.equals("dragon")) return e instanceof class_1510;
        if (t.equals("zombie")) return e instanceof class_1642;
        if (t.equals("skeleton")) return e instanceof class_1613;
        if (t.equals("creeper")) return e instanceof class_1548;
        if (t.equals("spider")) return e instanceof class_1628;
        if (t.equals("blaze")) return e instanceof class_1545;
        if (t.equals("enderman")) return e instanceof class_1560;
        if (t.equals("cow")) return e instanceof class_10730;
        if (t.equals("pig")) return e instanceof class_1452;
        if (t.equals("chicken")) return e instanceof class_1428;
        if (t.equals("sheep")) return e instanceof class_1472;
        if (t.equals("rabbit")) return e instanceof class_1463;
        if (t.equals("animal") || t.equals("passive")) return e instanceof class_1429;
        return e instanceof class_1588;
    }

    // ===== COLLECT : 走到方块旁挖掉它，或直接拾取掉落物 =====
    private String collectItem = "";
    private int collectNeeded = 0;  // 剩余需要收集的个数
    private boolean collectModeActive = false; // 是否真正在"批次采集"进行中
    private int collectTicks;
    // 采集目标缓存：省去每 tick 做一次昂贵的方块/实体扫描
    private class_2338 collectBlockCache;
    /**
     * Counts up to 10; the tick that reaches it rescans and resets it. Setting it to 10 forces a
     * rescan on the next tick.
     */
    private int collectScanTicks;
    /**
     * The drop entity being walked to between rescans; it is kept even after the entity is removed
     * so that a pickup can be detected.
     */
    private class_1542 collectItemCache;
    /**
     * Ticks spent standing within reach of a drop that has not yet disappeared.
     */
    private int collectPickupTicks;
    private int collectTotalTicks; // 总超时计数，进入采集模式时清零，换目标时不重置

    /**
     * Defaults the batch size to one item.
     */
    public void startCollect(String item) { startCollect(item, 1); }
    /**
     * count is raised to at least 1 and a null item becomes "". collectModeActive stays on through
     * the dig hand-offs until the batch ends.
     */
    public void startCollect(String item, int count) {
        action = "collect"; collectItem = item == null ? "" : item; collectNeeded = Math.max(1, count); collectModeActive = true;
        collectTicks = 0; collectTotalTicks = 0;
        collectBlockCache = null; collectItemCache = null; collectScanTicks = 0; collectPickupTicks = 0;
        stuckTicks = 0; status = Status.RUNNING;
    }

    /**
     * Block sources are tried before loose drops. Because both scans run only on every tenth tick,
     * a fresh collect does nothing on ticks 1 to 9 unless a target is cached. collectTotalTicks
     * grows only while this method runs, so time spent in the dig hand-off is not counted toward
     * the 1200-tick limit.
     */
    private void tickCollect() {
        // 已经采够了，别再干活
        if (collectNeeded <= 0) {
            collectModeActive = false;
            success("采集完成");
            return;
        }
        // 总超时：不管换了多少次目标累计上限约60秒
        if (++collectTotalTicks > 1200) { collectModeActive = false; fail("采集超时，暂停采集"); return; }
        // 目标扫描很贵，10 tick 只做一次，其余 tick 走向已缓存目标
        boolean rescan = ++collectScanTicks >= 10;
        if (rescan) collectScanTicks = 0;
        // 1) 方块目标：水平距离超过 3.5 格先走过去，走到后转入 dig 流程
        class_2338 block = collectBlockCache;
        if (block != null && ai.method_51469().method_8320(block).method_26215()) block = null; // 缓存目标被别处采走了
        if (block == null && rescan) {
            block = findCollectBlock(collectItem, 24);
            collectBlockCache = block;
        }
        if (block != null) {
            class_243 c = class_243.method_24953(block);
            double hdx = c.field_1352 - ai.method_23317(), hdz = c.field_1350 - ai.method_23321();
            // 12.25 is 3.5 squared, measured horizontally to the block's centre.
            if (hdx * hdx + hdz * hdz > 12.25) { // >3.5 格：还没走到，继续走
                moveToward(c, false);
                updateStuck();
                return;
            }
            // 走到了方块旁边：转入 dig 流程就地开挖，掉落物自动拾取
            action = "dig"; digPos = block; digStarted = false; digTicks = 0; digCollectTicks = 0;
            stuckTicks = 0; clearPathTicks = 0;
            return;
        }
        // 2) 直接捡拾掉落物：每 10 tick 重扫一次，期间走向缓存的掉落物
        // A cached drop that vanished within pickup reach (2.5 blocks) was picked up: no rescan
        // replaces it and it goes on to the counting below. One that vanished farther off is dropped.
        boolean pickedUp = collectItemCache != null && collectItemCache.method_31481()
                && ai.method_73189().method_1022(collectItemCache.method_73189()) <= 2.5;
        // A rescan replaces the cache unless the cached drop has just been seen picked up, so that
        // pickup still gets counted below.
        if (rescan && !pickedUp) collectItemCache = AIWorldScanner.findNearestItem(ai, collectItem, 24);
        class_1542 item = collectItemCache;
        // Without a usable drop, non-rescan ticks simply wait and a rescan tick fails the action,
        // so failure comes only after a full scan has found nothing.
        if (item == null || (item.method_31481() && !pickedUp)) {
            if (item != null) collectItemCache = null;
            if (!rescan) return;
            fail("附近没有可采集的" + (collectItem.isEmpty() ? "目标" : collectItem));
            return;
        }
        class_243 t = item.method_73189();
        double dist = ai.method_73189().method_1022(t);
        // Walking stops at 1.4 blocks, and the counter for waiting on a pickup resets whenever the
        // player has to walk again.
        if (dist > 1.4) { // 够到就行，拾取靠自身拾取半径，不必贴脸踩上去
            collectPickupTicks = 0;
            moveToward(t, false);
            updateStuck();
            return;
        }
        // 站定等拾取
        ai.aiStop();
        // The drop disappearing within reach is counted as one item picked up, whatever the stack
        // size, and leaves the cache so that it is counted once.
        if (item.method_31481()) {
            collectPickupTicks = 0;
            collectItemCache = null;
            collectNeeded--;
            collectTicks = 0;
            if (collectNeeded <= 0) { collectModeActive = false; success("已拾取足够的掉落物"); }
            return;
        }
        // 约 2 秒始终拾不到（被抢先或背包满）：丢弃当前掉落物缓存并立即重新扫描
        if (++collectPickupTicks > 40) {
            collectPickupTicks = 0;
            collectItemCache = null;
            collectScanTicks = 10; // 下一 tick 立即重新扫描目标方块和掉落物
            AIDebugLog.warn(ai.getEntry().name, "掉落物未能拾取（可能被抢先或背包满），换目标");
        }
    }

    /** 扔出背包里指定 item 数量，生成为世界中的掉落物实体 */
    private String dropItemId;
    /**
     * Shared with give: the number of items to hand out, at least 1.
     */
    private int dropCount;

    /**
     * Resolves in a single tick, so it needs no extra per-action fields.
     */
    public void startDrop(String item, int count) {
        action = "drop"; dropItemId = item; dropCount = Math.max(1, count); status = Status.RUNNING;
    }

    /**
     * Only the first matching main-inventory slot is used. Example: asking for 10 with a stack of
     * 6 drops 6 and reports 6. A copy of the stack is sized and thrown, and the original is shrunk
     * by the same amount.
     */
    private void tickDrop() {
        int slot = findInventorySlot(dropItemId);
        if (slot < 0) { fail("背包里没有 " + dropItemId); return; }
        class_1661 inv = ai.method_31548();
        class_1799 s = inv.method_5438(slot);
        int n = Math.min(dropCount, s.method_7947());
        class_1799 toss = s.method_7972();
        toss.method_7939(n);
        s.method_7934(n);
        if (s.method_7960()) inv.method_5447(slot, class_1799.field_8037);
        ai.method_7328(toss, false);
        success("丢弃了 " + n + " 个 " + dropItemId);
    }

    /**
     * Counts only the ticks spent walking toward the creator.
     */
    private int giveTicks;

    public void startGive(String item, int count) {
        action = "give"; dropItemId = item; dropCount = Math.max(1, count); giveTicks = 0; status = Status.RUNNING;
    }

    /** 走到主人身边，把背包里指定数量的 item 丢给主人 */
    private void tickGive() {
        // The creator is looked up again each tick, so logging out during the walk fails the
        // action. The hand-over happens within 2.0 blocks and takes items the same way as
        // tickDrop, but passes true as the second argument of method_7328.
        class_3222 creator = findCreator();
        if (creator == null || !creator.method_5805()) { fail("主人不在线，无法交接物品"); return; }
        class_243 t = creator.method_73189();
        if (ai.method_73189().method_1022(t) > 2.0) {
            if (++giveTicks > 600) { fail("找不到主人，交接物品失败"); return; }
            moveToward(t, false);
            updateStuck();
            return;
        }
        // 走到主人身边：把物品丢出
        int slot = findInventorySlot(dropItemId);
        if (slot < 0) { fail("背包里没有 " + dropItemId); return; }
        class_1661 inv = ai.method_31548();
        class_1799 s = inv.method_5438(slot);
        int n = Math.min(dropCount, s.method_7947());
        class_1799 toss = s.method_7972();
        toss.method_7939(n);
        s.method_7934(n);
        if (s.method_7960()) inv.method_5447(slot, class_1799.field_8037);
        ai.method_7328(toss, true);
        success("把 " + n + " 个 " + dropItemId + " 给了主人");
    }

    /**
     * Any failure, such as a null or malformed creatorUuid or a lookup error, returns null.
     */
    private class_3222 findCreator() {
        try {
            UUID uuid = UUID.fromString(ai.getEntry().creatorUuid);
            return ai.method_51469().method_8503().method_3760().method_14602(uuid);
        } catch (Exception e) { return null; }
    }

    // ===== HARVEST : 收割附近指定成熟作物（挖掉后掉落物自动拾取）=====
    private String harvestCrop = "";
    /**
     * Number of crops still to harvest in this run; startHarvest sets it to 6.
     */
    private int harvestLeft;
    private class_2338 harvestCache;
    private int harvestScanTicks;
    private int plantFailures;

    /**
     * plantFailures is reset here as well, because plant and harvest share it.
     */
    public void startHarvest(String crop) {
        action = "harvest"; harvestCrop = crop == null ? "" : crop; harvestLeft = 6; // 一次收割有限量，避免无限采集
        harvestCache = null; harvestScanTicks = 0; plantFailures = 0; stuckTicks = 0;
        status = Status.RUNNING;
    }

    /**
     * The cache is kept only while its block is still a class_2302 block. A rescan every 20 ticks
     * that finds nothing ends the action as a success, not a failure, so the first check that
     * finds nothing ends it after 20 ticks. Crops are broken at once, without the dig action's
     * timing.
     */
    private void tickHarvest() {
        class_3218 level = ai.method_51469();
        boolean rescan = ++harvestScanTicks >= 20;
        if (rescan) harvestScanTicks = 0;
        class_2338 crop = harvestCache;
        if (crop != null && !(level.method_8320(crop).method_26204() instanceof class_2302)) crop = null;
        if (crop == null && rescan) { crop = findHarvestCrop(harvestCrop, 24); harvestCache = crop; }
        if (crop == null) {
            if (rescan) success(harvestCrop.isEmpty() ? "附近没有成熟作物可收割" : "附近没有成熟的" + harvestCrop);
            return;
        }
        class_243 c = class_243.method_24953(crop);
        double hdx = c.field_1352 - ai.method_23317(), hdz = c.field_1350 - ai.method_23321();
        if (hdx * hdx + hdz * hdz > 12.25) {
            moveToward(c, false);
            updateStuck();
            return;
        }
        ai.aiFace(c.field_1352, c.field_1351, c.field_1350);
        // 直接破坏成熟作物，掉落物随后自动拾取
        String blockName = class_7923.field_41175.method_10221(level.method_8320(crop).method_26204()).method_12832();
        boolean broke = ai.field_13974.method_14266(crop);
        if (broke) {
            AIDebugLog.info(ai.getEntry().name, "收割了一株" + blockName);
            harvestCache = null; harvestScanTicks = 20; // 立即去找下一株
            if (--harvestLeft <= 0) success("收割完成");
        } else fail("无法收割作物");
    }

    /** 找最近的成熟作物（最高年龄阶段），按作物名过滤 */
    private class_2338 findHarvestCrop(String crop, int radius) {
        // Keeps only class_2302 blocks whose name matches and which pass the block's method_9825
        // check on the state.
        return AIWorldScanner.findNearestBlockBy(ai, st -> {
            class_2248 b = st.method_26204();
            if (!(b instanceof class_2302 cb)) return false;
            if (!cropMatches(st, crop)) return false;
            return cb.method_9825(st); // 只收成熟的，防止半熟就收
        }, radius);
    }

    /**
     * The name is lower-cased with "_crop" removed. An empty name, "crop", "crops" or "farm"
     * matches every crop; any other name must be a substring of the block's registry path.
     * Example: "Carrot" becomes "carrot", which matches "carrots".
     */
    private boolean cropMatches(class_2680 st, String crop) {
        String kw = crop == null ? "" : crop.toLowerCase(Locale.ROOT).replace("_crop", "");
        if (kw.isEmpty() || kw.equals("crop") || kw.equals("crops") || kw.equals("farm")) return true; // 不指定 = 所有成熟作物
        String path = class_7923.field_41175.method_10221(st.method_26204()).method_12832();
        return path.contains(kw);
    }

    // ===== PLANT : 找空耕地或可开垦的泥土，必要时开垦，再种下种子 =====
    private String plantCrop = "";
    /**
     * Cached plot: plantable farmland, or a tillable block found by findFarmland.
     */
    private class_2338 plantPos;
    private int farmScanTicks;

    /**
     * A null or blank crop name falls back to wheat.
     */
    public void startPlant(String crop) {
        action = "plant"; plantCrop = (crop == null || crop.isBlank()) ? "wheat" : crop;
        plantPos = null; farmScanTicks = 0; plantFailures = 0; stuckTicks = 0;
        status = Status.RUNNING;
    }

    /**
     * One seed is planted per start: the first successful planting ends the action. Between
     * rescans, an invalid or missing plot makes the tick wait. Every tick the cache is re-checked
     * with isPlantableFarmland, so a tillable plot is found again only on a rescan tick, where
     * findFarmland again picks the nearest candidate.
     */
    private void tickPlant() {
        class_3218 level = ai.method_51469();
        // 耕地扫描很贵：每 20 tick 找一次目标，其余 tick 走向已缓存耕地并原地种植
        boolean rescan = ++farmScanTicks >= 20;
        if (rescan) farmScanTicks = 0;
        if (plantPos == null || !isPlantableFarmland(plantPos)) {
            if (!rescan) return;
            plantPos = findFarmland(16);
            if (plantPos == null) { fail("附近没有可种植的耕地，也没有可开垦的泥土/草地"); return; }
        }
        class_243 c = class_243.method_24953(plantPos);
        if (ai.method_73189().method_1022(c) > 3.0) {
            moveToward(c, false);
            updateStuck();
            return;
        }
        // 目标是泥土 → 原版右键开垦成耕地
        if (level.method_8320(plantPos).method_27852(class_2246.field_10566)
            || level.method_8320(plantPos).method_27852(class_2246.field_10219)) {
            if (!tillFarmland(plantPos)) { // 没锄头或开垦失败
                plantPos = null;
                // plantFailures is shared between till failures (limit 6) and planting failures
                // (limit 8).
                if (++plantFailures > 6) fail("开垦耕地失败（需要锄头，如 wooden_hoe/stone_hoe/iron_hoe）");
                return;
            }
        }
        // 现在是空耕地 → 右键种下种子
        String seed = seedForCrop(plantCrop);
        if (plantSeedAt(plantPos, seed)) {
            AIDebugLog.info(ai.getEntry().name, "在耕地上种下了 " + plantCrop + "（" + seed + "）");
            plantPos = null; plantFailures = 0;
            success("种植成功");
        } else {
            plantPos = null;
            if (++plantFailures > 8) fail("种植失败（没有" + seed + "种子或耕地被占用）");
        }
    }

    /** 该耕地可种：是耕地，且上方是空气 */
    private boolean isPlantableFarmland(class_2338 pos) {
        // Both conditions are needed for planting: the block is farmland and the block above it is
        // air.
        class_3218 level = ai.method_51469();
        return level.method_8320(pos).method_27852(class_2246.field_10362)
            && level.method_8320(pos.method_10084()).method_26215();
    }

    /** 就近找可种田位：优先空耕地，其次可开垦的泥土/草地（上方空气） */
    private class_2338 findFarmland(int radius) {
        // Scans a cube around the feet block, 6 blocks up and down for farmland and 4 for tillable
        // ground, and keeps the nearest by squared distance. With radius 16 the first pass reads
        // 33 × 33 × 13 = 14157 positions and the second 9801, which is why tickPlant calls it at
        // most once per 20 ticks.
        class_3218 level = ai.method_51469();
        class_2338 center = ai.method_24515();
        class_2338 best = null; double bestDist = Double.MAX_VALUE;
        // 先找空耕地
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -6; dy <= 6; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    if (isPlantableFarmland(pos)) {
                        double d = center.method_10262(pos);
                        if (d < bestDist) { bestDist = d; best = pos; }
                    }
                }
        if (best != null) return best;
        // 找不到空耕地 → 找可开垦的泥土/草地（上方是空气）
        class_2338 till = null; double tillDist = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -4; dy <= 4; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 st = level.method_8320(pos);
                    if ((st.method_27852(class_2246.field_10566)
                        || st.method_27852(class_2246.field_10219))
                        && level.method_8320(pos.method_10084()).method_26215()) {
                        double d = center.method_10262(pos);
                        if (d < tillDist) { tillDist = d; till = pos; }
                    }
                }
        return till;
    }

    /** 拿锄头右键泥土开垦成耕地，返回 SUCCESS 或 CONSUME 才算开垦成功 */
    private boolean tillFarmland(class_2338 dirt) {
        // Only the first hoe in the list that the inventory holds is used; no other hoe is tried
        // after it. The click targets the top face at the block's centre, and only the two
        // accepted result values count as tilled.
        class_3218 level = ai.method_51469();
        for (String hoe : new String[]{"wooden_hoe", "stone_hoe", "iron_hoe", "golden_hoe", "diamond_hoe", "netherite_hoe"}) {
            if (equipToHand(hoe)) {
                class_1799 held = ai.method_6047();
                class_3965 hit = new class_3965(
                    class_243.method_24953(dirt), class_2350.field_11036, dirt, false);
                class_1269 r =
                    ai.field_13974.method_14262(ai, level, held, class_1268.field_5808, hit);
                return r == class_1269.field_5812
                    || r == class_1269.field_21466;
            }
        }
        return false;
    }

    /** 作物名映射对应种子物品（主要三种原版作物） */
    private String seedForCrop(String crop) {
        // Matches by substring; carrot and potato plant their crop item itself, and any other name
        // falls back to wheat seeds.
        String c = crop == null ? "" : crop.toLowerCase(Locale.ROOT);
        if (c.contains("carrot")) return "carrot";
        if (c.contains("potato")) return "potato";
        if (c.contains("beetroot")) return "beetroot_seeds";
        return "wheat_seeds"; // 默认小麦
    }

    /** 拿着种子右键耕地种下去 */
    private boolean plantSeedAt(class_2338 farmland, String seedId) {
        // Fails without an error when the plot is no longer empty farmland, the seed is missing,
        // or the held item fails the same block-item check as placeBlockAt.
        class_3218 level = ai.method_51469();
        // 目标必须是耕地且上方是空气
        if (!level.method_8320(farmland).method_27852(class_2246.field_10362)
            || !level.method_8320(farmland.method_10084()).method_26215()) return false;
        if (!equipToHand(seedId)) return false;
        class_1799 held = ai.method_6047();
        if (!(held.method_7909() instanceof class_1747)) return false;
        class_3965 hit = new class_3965(
            class_243.method_24953(farmland), class_2350.field_11036, farmland, false);
        class_1269 r =
            ai.field_13974.method_14262(ai, level, held, class_1268.field_5808, hit);
        return r == class_1269.field_5812 || r == class_1269.field_21466;
    }

    // ===== EQUIP : 把背包里指定物品装备到合适位置 =====
    // 先尝试当盔甲穿上（非盔甲返回 false），不行再切到主手。
    private String craftItem; // 也暂存 equip 的 item

    /**
     * craftItem also carries the item for equip, which tickCraft reads the same way.
     */
    public void startEquip(String item) {
        action = "equip"; craftItem = item; status = Status.RUNNING;
    }

    /**
     * Tries armour first and then the hand, and finishes in one tick; both returning false is
     * reported as the item being absent.
     */
    private void tickEquip() {
        String item = craftItem;
        if (item == null || (!equipArmor(item) && !equipToHand(item))) {
            fail("背包里没有 " + item); return;
        }
        success("已装备 " + item);
    }

    /** 把背包里指定类型的盔甲穿到对应装备槽 */
    private boolean equipArmor(String id) {
        // The slot comes from the id's name: helmet, chestplate, leggings or boots. If the same
        // item is already worn it succeeds without changes. Otherwise one item is split from the
        // inventory stack, any previously worn piece is put back into the inventory, and the new
        // one is set into the slot.
        class_1792 item = resolveItem(id);
        if (item == null) return false;
        // 目标防具槽按物品名推断
        class_1304 slot = null;
        if (id.contains("helmet")) slot = class_1304.field_6169;
        else if (id.contains("chestplate")) slot = class_1304.field_6174;
        else if (id.contains("leggings")) slot = class_1304.field_6172;
        else if (id.contains("boots")) slot = class_1304.field_6166;
        if (slot == null) return false;
        // 已经穿在身上的同款盔甲：无需重复穿戴，直接视为"已装备"成功
        class_1799 worn = ai.method_6118(slot);
        if (!worn.method_7960() && worn.method_31574(item)) { AIDebugLog.info(ai.getEntry().name, id + " 已经穿在身上，无需重复穿戴"); return true; }
        // 取背包里该盔甲
        int idx = findInventorySlot(id);
        if (idx < 0) return false;
        class_1661 inv = ai.method_31548();
        class_1799 wear = inv.method_5434(idx, 1);
        if (wear.method_7960()) return false;
        // 把原有穿戴放回
        class_1799 old = ai.method_6118(slot);
        if (!old.method_7960()) inv.method_7398(old);
        ai.method_5673(slot, wear);
        AIDebugLog.info(ai.getEntry().name, "穿上护甲 " + id);
        return true;
    }

    /** 把背包里指定 id 的物品切到主手，返回是否成功 */
    private boolean equipToHand(String id) {
        // Hotbar slots 0 to 8 are selected directly. Any other slot is swapped with the selected
        // slot, which stays selected. Example: the item in slot 20 with slot 3 selected moves to
        // slot 3 while the old slot-3 stack goes to 20.
        int idx = findInventorySlot(id);
        if (idx < 0) return false;
        class_1661 inv = ai.method_31548();
        int sel = inv.method_67532();
        if (idx >= 0 && idx < 9) { inv.method_61496(idx); }
        else {
            // 换位置：把当前主手与目标交换
            class_1799 cur = inv.method_5438(sel);
            inv.method_5447(sel, inv.method_5438(idx));
            inv.method_5447(idx, cur);
            inv.method_61496(sel);
        }
        return true;
    }

    // ===== CRAFT / SMELT / FURNACE / PLACE =====
    private int craftCount;
    /**
     * Pause after placing a crafting table before the next crafting attempt.
     */
    private int craftWaitTicks;

    /**
     * A count of zero or less becomes 1.
     */
    public void startCraft(String item, int count) {
        action = "craft"; craftItem = item; craftCount = count <= 0 ? 1 : count;
        craftWaitTicks = 0; status = Status.RUNNING;
    }

    /**
     * A table is looked for within 8 blocks. If none is there, one from the inventory is placed
     * and the tick waits 40 ticks before searching again. The player walks to within 3.5 blocks of
     * a found table, and then a single crafting call for the whole count decides success or
     * failure.
     */
    private void tickCraft() {
        if (craftWaitTicks > 0) { craftWaitTicks--; return; }
        // 需要工作台但附近没有：背包里有就放下，等一会再合成
        boolean needsTable = AICrafting.needsCraftingTable(ai, craftItem);
        class_2338 table = needsTable ? findNearest("crafting_table", 8) : null;
        if (needsTable && table == null) {
            if (findInventorySlot("crafting_table") >= 0 && placeAdjacent("crafting_table")) { craftWaitTicks = 40; return; }
            fail("需要工作台才能合成 " + craftItem); return;
        }
        if (table != null && ai.method_73189().method_1022(class_243.method_24953(table)) > 3.5) {
            moveToward(class_243.method_24953(table), false); updateStuck(); return;
        }
        String err = AICrafting.craft(ai, craftItem, craftCount);
        if (err == null) success("合成成功: " + craftItem);
        else fail(err);
    }

    /**
     * smeltDone counts output items taken so far, compared with the target smeltCount.
     */
    private int smeltDone, smeltCount;
    /**
     * True while a raw item and fuel have been loaded for the current batch.
     */
    private boolean smeltFuelIn;
    private int smeltTicks; // 本批等待计时
    private int smeltStuck;
    private class_2338 smeltFurnacePos;
    private int smeltPlaceTicks; // 放下熔炉后的等待计时

    /**
     * A count of zero or less becomes 1; the furnace is searched for again on the first tick.
     */
    public void startSmelt(String item, int count) {
        action = "smelt"; smeltItem = item; smeltCount = count <= 0 ? 1 : count;
        smeltDone = 0; smeltFuelIn = false; smeltTicks = 0; smeltStuck = 0; smeltFurnacePos = null;
        smeltPlaceTicks = 0;
        status = Status.RUNNING;
    }

    /**
     * Id of the output item wanted; findSmeltableRaw works backward from it to a raw item.
     */
    private String smeltItem;

    /**
     * Looks for a furnace within 12 blocks on every tick until one is found. If none is there, it
     * crafts one when none is carried (first crafting and placing a table if no table is near or
     * carried), places it nearby and waits a 60-tick countdown. Because the search runs before the
     * countdown, a newly placed furnace is found as soon as it is in range. Each batch then loads
     * one raw item and one fuel item, so a count of 3 normally takes three batches, each with its
     * own 600-tick limit.
     */
    private void tickSmelt() {
        class_3218 level = ai.method_51469();
        if (smeltFurnacePos == null) {
            smeltFurnacePos = findNearest("furnace", 12);
            if (smeltFurnacePos == null) {
                // 放下熔炉后等 60 tick(3 秒)再重新找
                if (smeltPlaceTicks > 0) { if (--smeltPlaceTicks == 0) smeltFurnacePos = null; return; }
                // 附近没有熔炉：背包里也没有就合成一个（缺工作台先造工作台就地放下），再放下熔炉
                if (findInventorySlot("furnace") < 0) {
                    if (findNearest("crafting_table", 8) == null && findInventorySlot("crafting_table") < 0) {
                        if (AICrafting.craft(ai, "crafting_table", 1) != null) { fail("没有熔炉且材料不足（需要8个圆石和4个木板做工作台）"); return; }
                        if (!placeAdjacent("crafting_table")) { fail("无法放置工作台来合成熔炉，请先找个开阔处"); return; }
                    }
                    if (AICrafting.craft(ai, "furnace", 1) != null) { fail("没有熔炉且材料不足（需要8个圆石）"); return; }
                }
                if (placeAdjacent("furnace")) { smeltPlaceTicks = 60; } else fail("无法放置熔炉");
                return;
            }
        }
        class_243 c = class_243.method_24953(smeltFurnacePos);
        if (ai.method_73189().method_1022(c) > 3) { moveToward(c, false); updateStuck(); return; }
        var be = level.method_8321(smeltFurnacePos);
        if (!(be instanceof class_2609 furnace)) { fail("熔炉不可用"); return; }
        // 产物槽非空 → 拾取产物，累计进度
        class_1799 out = furnace.method_5438(2);
        if (!out.method_7960()) {
            // Up to 64 items are taken from slot 2 and counted before being added to the
            // inventory, because adding them empties the stack.
            class_1799 got = furnace.method_5434(2, 64);
            smeltDone += got.method_7947(); // 先记数：放进背包后这叠就空了
            ai.method_31548().method_7398(got);
            if (smeltDone >= smeltCount) { success("熔炼完成: " + smeltItem); return; }
            smeltFuelIn = false; // 拾完本批，等下一批
            return;
        }
        // 没在烧料且没产物 → 补原料+燃料
        if (!smeltFuelIn) {
            String raw = findSmeltableRaw(smeltItem);
            if (raw == null) { fail("背包里没有可熔炼成 " + smeltItem + " 的材料"); return; }
            String fuel = findFuel();
            if (fuel == null) { fail("没有燃料（煤/木炭/木板）"); return; }
            // Each batch loads exactly one raw item and one fuel item; whatever is already in
            // those slots goes back into the inventory first.
            ai.method_31548().method_7398(furnace.method_5438(0));
            furnace.method_5447(0, takeOne(raw));
            ai.method_31548().method_7398(furnace.method_5438(1));
            furnace.method_5447(1, takeOne(fuel));
            smeltFuelIn = true; smeltTicks = 0; // 开始新的一批：重置本批等待计时
            return;
        }
        // 已放好原料和燃料，等待产物；本批超过 600 tick 判超时
        if (++smeltTicks > 600) fail("熔炼超时（可能没有燃料了）");
    }

    /** 背包里有没有能烧出 targetItem 的原料 */
    private String findSmeltableRaw(String targetItem) {
        // Asks the recipe manager, for each inventory stack, for a recipe of the type passed that
        // matches it, and compares the result with the target item. It returns the registry path
        // of the first raw item that works, or null when the target id does not resolve or nothing
        // matches.
        class_1792 target = AICrafting.resolveItem(targetItem);
        if (target == null) return null;
        class_3218 level = ai.method_51469();
        class_1661 inv = ai.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            Optional<class_8786<class_3861>> opt = level.method_64577()
                .method_8132(class_3956.field_17546, new class_9696(s), level);
            if (opt.isEmpty()) continue;
            class_1799 result = opt.get().comp_1933().method_59998(new class_9696(s), level.method_30349());
            if (result.method_31574(target)) return class_7923.field_41178.method_10221(s.method_7909()).method_12832();
        }
        return null;
    }

    /**
     * Fixed order of preference; the first fuel the main inventory holds is used.
     */
    private String findFuel() {
        for (String id : new String[]{"coal", "charcoal", "oak_planks", "spruce_planks", "birch_planks", "oak_log", "spruce_log", "stick"}) {
            if (findInventorySlot(id) >= 0) return id;
        }
        return null;
    }

    // ===== EAT =====
    public void startEat() {
        // Needs no parameters; tickEat decides whether and what to eat.
        action = "eat"; status = Status.RUNNING;
    }

    /**
     * Reports not hungry when the method_7587 check is false and the food level is above 12.
     * Otherwise it eats the first food found, one item, applied at once.
     */
    private void tickEat() {
        class_1702 food = ai.method_7344();
        if (!food.method_7587() && food.method_7586() > 12) { success("现在不饿"); return; }
        int slot = findFoodSlot();
        if (slot < 0) { fail("背包里没有食物"); return; }
        class_1661 inv = ai.method_31548();
        class_1799 stack = inv.method_5438(slot);
        class_4174 fp = stack.method_58694(class_9334.field_50075);
        if (fp == null) { fail("背包里没有食物"); return; }
        food.method_7579(fp); // 直接施加饥饿/饱和值
        stack.method_7934(1);
        if (stack.method_7960()) inv.method_5447(slot, class_1799.field_8037);
        success("吃了一些食物，恢复饥饿值");
    }

    /**
     * Returns the first slot whose stack has the food component, scanning the whole inventory; -1
     * means none.
     */
    private int findFoodSlot() {
        class_1661 inv = ai.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_58694(class_9334.field_50075) != null) return i;
        }
        return -1;
    }

    // ===== SLEEP : 走到床 → 调用原版睡觉 =====
    private class_2338 sleepPos;
    /**
     * A null bed makes the first tick search within 16 blocks.
     */
    public void startSleep(class_2338 bed) {
        action = "sleep"; sleepPos = bed; stuckTicks = 0; status = Status.RUNNING;
    }
    /**
     * Walks to within 2.5 blocks of the bed's centre and faces it. The sleep call's result is
     * checked with right(): a present value counts as success, and anything else fails in a single
     * attempt.
     */
    private void tickSleep() {
        if (sleepPos == null) {
            sleepPos = findNearest("bed", 16);
            if (sleepPos == null) { fail("附近没有床"); return; }
        }
        class_243 c = class_243.method_24953(sleepPos);
        if (ai.method_73189().method_1022(c) > 2.5) { moveToward(c, false); updateStuck(); return; }
        ai.aiFace(c.field_1352, c.field_1351, c.field_1350);
        var result = ai.method_7269(sleepPos);
        if (result.right().isPresent()) {
            success("开始睡觉");
        } else {
            fail("无法睡觉（可能不是夜晚或床被挡住）");
        }
    }

    // ===== PLACE : 把背包里方块放在指定位置 =====
    private class_2338 placePos;
    private String placeBlock;
    /**
     * Both values are checked on the first tick rather than here.
     */
    public void startPlace(class_2338 pos, String block) {
        action = "place"; placePos = pos; placeBlock = block; stuckTicks = 0; status = Status.RUNNING;
    }
    /**
     * An occupied target is replaced by the nearest supported air cell around it, and placePos
     * keeps the replacement for later ticks. When no spot is found the original stays and
     * placeBlockAt fails. Placement is tried within 4 blocks of the cell's centre.
     */
    private void tickPlace() {
        if (placePos == null || placeBlock == null) { fail("放置参数缺失"); return; }
        // 目标位置已被占用：就近找相邻的空气格替代，不破坏原有方块
        if (!ai.method_51469().method_8320(placePos).method_26215()) {
            class_2338 alt = findPlaceSpot(placePos);
            if (alt != null) placePos = alt;
        }
        class_243 c = class_243.method_24953(placePos);
        if (ai.method_73189().method_1022(c) > 4) { moveToward(c, false); updateStuck(); return; }
        if (placeBlockAt(placePos, placeBlock)) success("放置了 " + placeBlock);
        else fail("无法放置 " + placeBlock + "（位置被占用或缺少材料）");
    }

    /** 在目标附近（水平 3 格、上下 2 格内）找一个有实心支撑的空气格，选离玩家最近的 */
    private class_2338 findPlaceSpot(class_2338 center) {
        // Searches a 7 × 5 × 7 box around center for air cells that touch at least one solid
        // neighbour and are not the player's feet or head block, and returns the one nearest the
        // player by squared distance.
        class_2338 best = null; double bestDist = Double.MAX_VALUE;
        class_243 p = ai.method_73189();
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -2; dy <= 2; dy++)
                for (int dz = -3; dz <= 3; dz++) {
                    class_2338 cell = center.method_10069(dx, dy, dz);
                    if (!ai.method_51469().method_8320(cell).method_26215()) continue;
                    if (cell.equals(ai.method_24515()) || cell.equals(ai.method_24515().method_10084())) continue; // 不占玩家脚/头位
                    boolean supported = false;
                    for (class_2350 d : class_2350.values()) if (AIPathfinder.isSolid(ai.method_51469(), cell.method_10093(d))) { supported = true; break; }
                    if (!supported) continue;
                    double d = cell.method_19770(p);
                    if (d < bestDist) { bestDist = d; best = cell; }
                }
        return best;
    }

    private boolean placeBlockAt(class_2338 cell, String blockId) {
        // Uses the first solid neighbour in the direction enum's order as support and clicks it on
        // the face turned toward the cell (the opposite of the direction from the cell to it).
        // Example: with only the block below solid, the click hits that block's face pointing back
        // up at the cell, and the new block appears in the cell.
        class_3218 level = ai.method_51469();
        if (!level.method_8320(cell).method_26215()) return false;
        class_2338 support = null; class_2350 face = null;
        for (class_2350 d : class_2350.values()) {
            class_2338 nb = cell.method_10093(d);
            if (AIPathfinder.isSolid(level, nb)) { support = nb; face = d.method_10153(); break; }
        }
        if (support == null) return false;
        if (!equipToHand(blockId)) return false;
        class_1799 held = ai.method_6047();
        if (!(held.method_7909() instanceof class_1747)) return false; // 只有方块物品才能放置
        class_3965 hit = new class_3965(
            class_243.method_24953(support), face, support, false);
        class_1269 r =
            ai.field_13974.method_14262(ai, level, held, class_1268.field_5808, hit);
        return r == class_1269.field_5812
            || r == class_1269.field_21466;
    }

    /** 把背包里指定方块放在玩家前方、右侧或左侧两格处的空气格上 */
    private boolean placeAdjacent(String blockId) {
        // Tries the cell two blocks along the facing direction, then the two cells two blocks
        // along the directions from method_10170 and method_10160; occupied cells are skipped.
        if (findInventorySlot(blockId) < 0) return false;
        class_2338 feet = ai.method_24515();
        class_2350[] dirs = {ai.method_5735(), ai.method_5735().method_10170(), ai.method_5735().method_10160()};
        for (class_2350 d : dirs) {
            class_2338 cell = feet.method_10079(d, 2);
            if (!ai.method_51469().method_8320(cell).method_26215()) continue;
            if (placeBlockAt(cell, blockId)) return true;
        }
        return false;
    }

    // ===== CHEST : 走到箱子旁，取走指定物品 或 存入物资 =====
    private class_2338 chestPos;
    /**
     * Id of the item to take from the chest in take mode.
     */
    private String chestTake = ""; // 从箱子取走的物品
    private boolean chestStore; // true=存入模式
    private int chestMoved;

    /**
     * The chest position is cleared so the first tick searches for the nearest chest within 12
     * blocks.
     */
    public void startChestTake(String take) {
        action = "chest"; chestPos = null; chestTake = take; chestStore = false; chestMoved = 0;
        stuckTicks = 0; status = Status.RUNNING;
    }
    /**
     * Store mode keeps the action RUNNING and moves a few stacks per tick until a pass moves
     * nothing.
     */
    public void startChestStore() {
        action = "chest"; chestPos = null; chestTake = ""; chestStore = true; chestMoved = 0;
        stuckTicks = 0; status = Status.RUNNING;
    }

    /**
     * Works within 3 blocks of the chest's centre. Store mode finishes only on a tick where
     * nothing more can be stored. Take mode finishes after one pass, succeeding if anything was
     * taken.
     */
    private void tickChest() {
        class_3218 level = ai.method_51469();
        if (chestPos == null) {
            chestPos = findNearest("chest", 12);
            if (chestPos == null) { fail("附近没有箱子"); return; }
        }
        class_243 c = class_243.method_24953(chestPos);
        if (ai.method_73189().method_1022(c) > 3) { moveToward(c, false); updateStuck(); return; }
        var be = level.method_8321(chestPos);
        if (!(be instanceof class_1263 chest)) { fail("箱子不可用"); return; }
        if (chestStore) {
            // 存入模式：把背包里工具/装备等以外的杂物塞进箱子
            boolean moved = storeToChest(chest);
            if (!moved) { success("物资已存放完毕"); return; }
        } else {
            // 取出模式：把箱子里指定物品转进背包
            int got = takeFromChest(chest, chestTake);
            if (got > 0) success("从箱子取出了物品");
            else fail("箱子里没有 " + chestTake);
            return;
        }
    }

    /**
     * For each storable inventory stack, the first chest slot that is empty or holds the same item
     * with room is used; a partial merge can leave a remainder for a later tick. After four moves
     * the pass stops, and the return value tells tickChest whether to keep going.
     */
    private boolean storeToChest(class_1263 chest) {
        class_1661 inv = ai.method_31548();
        int moved = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960() || !isStorable(s)) continue;
            for (int j = 0; j < chest.method_5439(); j++) {
                class_1799 cs = chest.method_5438(j);
                if (cs.method_7960()) { chest.method_5447(j, s.method_7972()); inv.method_5447(i, class_1799.field_8037); moved++; break; }
                if (cs.method_31574(s.method_7909()) && cs.method_7947() < cs.method_7914()) {
                    int space = cs.method_7914() - cs.method_7947();
                    int take = Math.min(space, s.method_7947());
                    cs.method_7933(take); s.method_7934(take);
                    if (s.method_7960()) inv.method_5447(i, class_1799.field_8037);
                    moved++;
                    break;
                }
            }
            if (moved >= 4) break; // 每次只存几样，避免一次塞太多
        }
        return moved > 0;
    }

    /**
     * Kept items are matched by substring of the registry path, so "axe" also keeps pickaxes and
     * "diamond" also keeps diamond ore.
     */
    private boolean isStorable(class_1799 s) {
        // 保留装备/工具/食物/传送门和末地相关物资
        String name = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
        for (String keep : new String[]{"pickaxe", "axe", "sword", "shovel", "hoe", "helmet", "chestplate", "leggings", "boots", "torch", "food", "bread", "cooked", "flint_and_steel", "obsidian", "ender_eye", "ender_pearl", "blaze_rod", "blaze_powder", "diamond", "iron_ingot", "gold_ingot", "iron_pickaxe", "diamond_pickaxe"}) {
            if (name.contains(keep)) return false;
        }
        return true;
    }

    /**
     * Takes up to 16 per chest slot and stops after the slot that brings the total to 16 or more,
     * so more than 16 can come out. Example: matching slots of 10 and 16 yield 26. An id that does
     * not resolve gives a null item, which matches every stack.
     */
    private int takeFromChest(class_1263 chest, String itemId) {
        class_1792 item = AICrafting.resolveItem(itemId);
        class_1661 inv = ai.method_31548();
        int got = 0;
        for (int j = 0; j < chest.method_5439(); j++) {
            class_1799 cs = chest.method_5438(j);
            if (cs.method_7960()) continue;
            if (item == null || cs.method_31574(item)) {
                int take = Math.min(cs.method_7947(), 16);
                class_1799 taken = chest.method_5434(j, take);
                got += taken.method_7947();
                inv.method_7398(taken);
            }
            if (got >= 16) break;
        }
        return got;
    }

    // ===== PORTAL : 建传送门框 → 点燃 → 进入 =====
    // 阶段链：
    //   MATS    : 黑曜石≥14；没有打火石就合成
    //   SPOT    : 找一块框架所在平面全是空气、下方有实心地面的位置
    //   APPROACH: 走到门前
    //   BUILD   : 底部4格 → 走进框内 → 两侧柱各3格 → 顶部4格，共14格
    //   STEP OFF: 退回门前
    //   LIGHT   : 用打火石对底部黑曜石右键点燃
    //   ENTER   : 走入传送门，等待维度切换
    private int portalPhase, portalTicks;
    private class_2338 portalSpot; // 门左下角
    /**
     * The 14 frame cells in build order, from buildPortalFrame.
     */
    private List<class_2338> portalFrame;
    /**
     * portalIdx is the next frame cell to place; portalFail counts failed placements across the
     * whole build and is not reset per cell.
     */
    private int portalIdx, portalFail;

    /**
     * Phase 0 is the material check; later phases fill the frame fields.
     */
    public void startPortal() {
        action = "portal"; portalPhase = 0; portalTicks = 0; portalSpot = null; portalFrame = null;
        portalIdx = 0; portalFail = 0; stuckTicks = 0; status = Status.RUNNING;
    }

    /**
     * Phase numbers follow the chain listed above, from MATS (0) to ENTER (6).
     */
    private void tickPortal() {
        switch (portalPhase) {
            case 0 -> phasePortalMats();
            case 1 -> phasePortalSpot();
            case 2 -> phasePortalApproach();
            case 3 -> phasePortalBuild();
            case 4 -> phasePortalStepOff();
            case 5 -> phasePortalLight();
            case 6 -> phasePortalEnter();
            default -> fail("传送门状态异常");
        }
    }

    /**
     * Needs 14 obsidian in the main inventory. Without a flint and steel it tries to craft one
     * every 20 ticks; the first failed attempt fails the action, and a successful one lets the
     * next tick move on to phase 1.
     */
    private void phasePortalMats() {
        if (countItem("obsidian") < 14) { fail("黑曜石不足（建传送门需要14块）"); return; }
        if (findInventorySlot("flint_and_steel") < 0) {
            // 没有打火石：尝试合成（需要铁锭+燧石）
            if (++portalTicks % 20 == 0) {
                String err = AICrafting.craft(ai, "flint_and_steel", 1);
                if (err != null) { fail("需要打火石（铁锭+燧石）"); return; }
            }
            if (portalTicks > 200) fail("合成打火石失败");
            return;
        }
        portalPhase = 1; portalTicks = 0;
    }

    /**
     * The spot is chosen once; if none is found the action fails without retrying.
     */
    private void phasePortalSpot() {
        portalSpot = findPortalSpot();
        if (portalSpot == null) { fail("周围没有足够平坦的空地搭建传送门"); return; }
        portalFrame = buildPortalFrame(portalSpot);
        portalIdx = 0; portalPhase = 2; portalTicks = 0;
    }

    /** 走到门前（框架平面前方两格） */
    private void phasePortalApproach() {
        // The approach point is 1.5 blocks along x from the frame's corner and 2 blocks toward -z,
        // so the player stands in front of the frame plane.
        class_243 t = new class_243(portalSpot.method_10263() + 1.5, portalSpot.method_10264(), portalSpot.method_10260() - 2);
        if (ai.method_73189().method_1022(t) > 2.5) { moveToward(t, false); updateStuck(); return; }
        portalPhase = 3; portalTicks = 0;
    }

    /** 逐块放置传送门框架的14个坐标，每放一个间隔几tick
        坐标顺序：底部4格(y+0) → 左柱3格(y+1~3) → 右柱3格(y+1~3) → 顶部4格(y+4) */
    private void phasePortalBuild() {
        // One block goes down every 6 ticks. After the bottom row, the player first walks onto it
        // (index 4) so that it can reach the pillars and top. Nine failed placements in total end
        // the build.
        if (portalIdx < 4) {
            // 先放底部4格（y+0，x+0..3）
            if (++portalTicks >= 6) { // 每6tick放一个，模拟玩家操作
                portalTicks = 0;
                if (placeBlockAt(portalFrame.get(portalIdx), "obsidian")) portalIdx++;
                else if (++portalFail > 8) { fail("传送门框架搭建失败"); return; }
            }
        } else if (portalIdx < portalFrame.size()) {
            if (portalIdx == 4) {
                // 放柱子前先走进框内，站在底部黑曜石上
                class_243 on = new class_243(portalSpot.method_10263() + 1.5, portalSpot.method_10264() + 1, portalSpot.method_10260());
                if (ai.method_73189().method_1022(on) > 1.0) { moveToward(on, false); return; }
            }
            // 放两侧柱(每侧3格，y+1~3)和顶部4格
            if (++portalTicks >= 6) {
                portalTicks = 0;
                if (placeBlockAt(portalFrame.get(portalIdx), "obsidian")) portalIdx++;
                else if (++portalFail > 8) { fail("传送门框架搭建失败"); return; }
            }
        } else {
            portalPhase = 4; portalTicks = 0;
        }
    }

    /** 退回门前，准备点火 */
    private void phasePortalStepOff() {
        // Returns to the approach point, to within 1.2 blocks, before lighting.
        class_243 off = new class_243(portalSpot.method_10263() + 1.5, portalSpot.method_10264(), portalSpot.method_10260() - 2);
        if (ai.method_73189().method_1022(off) > 1.2) { moveToward(off, false); return; }
        portalPhase = 5; portalTicks = 0;
    }

    /**
     * Tries to light every 10 ticks by clicking the top face of the bottom cell at x + 1. Example:
     * the checks at 10, 20, …, 60 may fail without ending it; the failure at 70 is the first with
     * portalTicks above 60, so seven attempts are made.
     */
    private void phasePortalLight() {
        if (++portalTicks % 10 != 0) return;
        if (!equipToHand("flint_and_steel")) { fail("打火石不在背包里"); return; }
        // 对底部一块黑曜石的顶面右键点燃
        class_2338 target = new class_2338(portalSpot.method_10263() + 1, portalSpot.method_10264(), portalSpot.method_10260());
        class_3965 hit = new class_3965(
            class_243.method_24953(target), class_2350.field_11036, target, false);
        class_1269 r =
            ai.field_13974.method_14262(ai, ai.method_51469(), ai.method_6047(), class_1268.field_5808, hit);
        if (r == class_1269.field_5812 || r == class_1269.field_21466) {
            portalPhase = 6; portalTicks = 0;
        } else if (portalTicks > 60) fail("无法点燃传送门");
    }

    private void phasePortalEnter() {
        // Success is declared once the agent's dimension is no longer the overworld, wherever it
        // stands there.
        if (ai.method_51469().method_27983() != class_1937.field_25179) { success("通过传送门进入了新维度"); return; }
        // Walks to within 0.9 blocks of the frame interior's centre, then stands still for up to
        // 400 ticks waiting for the dimension to change.
        class_243 in = new class_243(portalSpot.method_10263() + 1.5, portalSpot.method_10264() + 1, portalSpot.method_10260() + 0.5);
        if (ai.method_73189().method_1022(in) > 0.9) { moveToward(in, false); return; }
        ai.aiStop();
        if (++portalTicks > 400) fail("传送未生效");
    }

    /** 找一个可造门的地点：框架所在平面 6x6 全是空气，脚下有实心地面 */
    private class_2338 findPortalSpot() {
        // Tries 16 directions, 22.5 degrees apart, at each radius from 6 to 12. Example: r = 6, a
        // = 4 gives an angle of 90 degrees and offsets x + 0, z + 6. In each column, ground is the
        // first block from 4 above to 12 below the player that passes method_51367 with air on
        // top; y stays -1 when no ground is found. The spot is accepted only if a 6 × 6 area of
        // air, x - 1 to x + 4 and y to y + 5 in the same z plane, surrounds the frame.
        class_3218 level = ai.method_51469();
        class_2338 p = ai.method_24515();
        // 在周围6~12格半径内找
        for (int r = 6; r <= 12; r++)
            for (int a = 0; a < 16; a++) {
                double ang = a * Math.PI / 8.0;
                int x = p.method_10263() + (int) Math.round(Math.cos(ang) * r);
                int z = p.method_10260() + (int) Math.round(Math.sin(ang) * r);
                // 找地面高度
                int y = -1;
                for (int yy = p.method_10264() + 4; yy >= p.method_10264() - 12; yy--) {
                    class_2338 bp = new class_2338(x, yy, z);
                    if (level.method_8320(bp).method_51367() && level.method_8320(bp.method_10084()).method_26215()) { y = yy + 1; break; }
                }
                if (y < 0) continue;
                // 检查 x-1..x+4、y..y+5 区域是空气
                boolean ok = true;
                for (int dx = -1; dx <= 4 && ok; dx++)
                    for (int dy = 0; dy <= 5 && ok; dy++)
                        if (!level.method_8320(new class_2338(x + dx, y + dy, z)).method_26215()) ok = false;
                if (!ok) continue;
                return new class_2338(x, y, z);
            }
        return null;
    }

    /** 生成传送门框的14个坐标（底部y+0, x+0..3；左柱x+0,y+1..3；右柱x+3,y+1..3；顶部y+4,x+0..3） */
    private List<class_2338> buildPortalFrame(class_2338 spot) {
        // The frame is 4 wide along x and 5 tall at a fixed z, leaving a 2 × 3 opening at x + 1 to
        // x + 2, y + 1 to y + 3. The list order is the order in which phasePortalBuild places
        // blocks.
        List<class_2338> cells = new ArrayList<>();
        int x = spot.method_10263(), y = spot.method_10264(), z = spot.method_10260();
        for (int dx = 0; dx < 4; dx++) cells.add(new class_2338(x + dx, y, z));
        for (int dy = 1; dy < 4; dy++) cells.add(new class_2338(x, y + dy, z));
        for (int dy = 1; dy < 4; dy++) cells.add(new class_2338(x + 3, y + dy, z));
        for (int dx = 0; dx < 4; dx++) cells.add(new class_2338(x + dx, y + 4, z));
        return cells;
    }

    // ===== FOLLOW =====
    public void startFollow() {
        // The follow flag lives on the fake player; this action finishes immediately as SUCCESS
        // without ever entering RUNNING.
        ai.setFollowing(true);
        status = Status.SUCCESS; action = ""; feedback = "回到主人身边跟随";
    }

    /**
     * Finishes at once if follow is ever dispatched while RUNNING.
     */
    private void tickFollow() {
        // 跟随状态由 startFollow 开启，这里立即返回成功
        success("回到主人身边跟随");
    }

    // ===== CHAT =====
    private String chatText;
    /**
     * Wall-clock time in milliseconds of the last message. It lives on this instance, so the
     * 10-second gap applies across separate chat actions.
     */
    private long lastChatTime = 0;
    /**
     * A null or empty text is replaced by a default reply.
     */
    public void startChat(String text) {
        action = "chat"; chatText = text == null || text.isEmpty() ? "嗯嗯" : text; status = Status.RUNNING;
    }
    private void tickChat() {
        long now = System.currentTimeMillis();
        // Messages are at least 10 seconds apart. Inside that window the action stays chat and
        // waitTicks is set again each tick, so the message is held until the window has passed.
        if (now - lastChatTime < 10000) { waitTicks = 40; tickWait(); return; }
        lastChatTime = now;
        ai.say(chatText);
        success("已说话");
    }

    // ===== WAIT =====
    private int waitTicks;
    /**
     * Waits are at least 10 ticks; startWait(3) waits 10.
     */
    public void startWait(int ticks) {
        action = "wait"; waitTicks = Math.max(10, ticks); status = Status.RUNNING;
    }
    /**
     * Counts down once per tick, so a wait of n ticks succeeds on the n-th call.
     */
    private void tickWait() {
        if (--waitTicks <= 0) success("等待结束");
    }

    // ===== 找最近特定类型方块 =====
    private class_2338 findNearest(String type, int radius) {
        // Delegates the search, with its radius, to AIWorldScanner.
        return AIWorldScanner.findNearest(ai, type, radius);
    }

    /**
     * Maps the item to its block form and returns null when there is none (null or
     * class_2246.field_10124). It looks first for that exact block, then, by name substring, for
     * any block tagged like a log, leaves or planks, and finally for any block the scanner
     * classifies as matching the id.
     */
    private class_2338 findCollectBlock(String itemId, int radius) {
        if (itemId == null || itemId.isBlank()) return null;
        class_1792 item = resolveItem(itemId);
        if (item == null) return null;
        class_2248 block = class_2248.method_9503(item);
        if (block == null || block == class_2246.field_10124) return null;
        class_2338 pos = AIWorldScanner.findNearestBlockBy(ai, b -> b.method_26204() == block, radius);
        if (pos != null) return pos;
        // 找不到精确方块时：原木/树叶/木板按标签找任意种类，其余按扫描器分类匹配
        String id = itemId.toLowerCase(Locale.ROOT);
        if (id.contains("log")) return AIWorldScanner.findNearestBlockBy(ai, b -> b.method_26164(class_3481.field_15475), radius);
        if (id.contains("leaves")) return AIWorldScanner.findNearestBlockBy(ai, b -> b.method_26164(class_3481.field_15503), radius);
        if (id.contains("planks")) return AIWorldScanner.findNearestBlockBy(ai, b -> b.method_26164(class_3481.field_15471), radius);
        return AIWorldScanner.findNearestBlockBy(ai,
            b -> AIWorldScanner.match(AIWorldScanner.classify(b), id), radius);
    }

    // ===== 工具 =====
    private int findInventorySlot(String id) {
        // Scans all but the last five slots and returns the first slot holding the item, or -1; an
        // unresolvable id also gives -1.
        class_1792 item = resolveItem(id);
        if (item == null) return -1;
        class_1661 inv = ai.method_31548();
        int mainSlots = inv.method_5439() - 5; // 不含 armor(4)+offhand(1)
        for (int i = 0; i < mainSlots; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_31574(item)) return i;
        }
        return -1;
    }

    /**
     * Sums stack sizes over the same slot range as findInventorySlot.
     */
    private int countItem(String id) {
        class_1792 item = resolveItem(id);
        if (item == null) return 0;
        int count = 0;
        class_1661 inv = ai.method_31548();
        int mainSlots = inv.method_5439() - 5;
        for (int i = 0; i < mainSlots; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_31574(item)) count += s.method_7947();
        }
        return count;
    }

    /**
     * Returns a one-item copy and shrinks the source stack by one. When the item is missing it
     * returns the shared empty stack, so a furnace slot receives an empty stack.
     */
    private class_1799 takeOne(String id) {
        int slot = findInventorySlot(id);
        if (slot < 0) return class_1799.field_8037;
        class_1661 inv = ai.method_31548();
        class_1799 s = inv.method_5438(slot);
        class_1799 one = s.method_7972();
        one.method_7939(1);
        s.method_7934(1);
        if (s.method_7960()) inv.method_5447(slot, class_1799.field_8037);
        return one;
    }

    /**
     * All id-to-item lookups go through AICrafting.resolveItem, so every method here accepts the
     * same id forms.
     */
    private class_1792 resolveItem(String id) {
        return AICrafting.resolveItem(id);
    }

}
