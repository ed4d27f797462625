/*
 * Runs a server-side bot player that follows its creator, turns the creator's chat into fixed
 * commands, task goals or small talk, and walks toward targets. Each tick runs the base tick and
 * the death and respawn check, then applies jump requests queued in the previous tick. It then
 * lets AIBrain act when active, or else runs creator-following, and finally calls method_14226 and
 * measures horizontal displacement to set a stuck flag. Navigation turns a goal into AIPathfinder
 * waypoints and steers with aiFace, aiForward and aiJump. It reads the stuck flag the outer tick
 * wrote, so stuck handling lags movement by one tick; escalation goes jump, break the block ahead,
 * then replan.
 */
package com.milavo.mc.player;

import com.milavo.mc.AIPlayMod;
import com.milavo.mc.ai.AIBrain;
import com.milavo.mc.ai.AIDebugLog;
import com.milavo.mc.ai.AIPathfinder;
import com.milavo.mc.ai.LLMClient;
import com.milavo.mc.chat.ChatHandler;
import com.milavo.mc.config.AIConfigEntry;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10630;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3481;
import net.minecraft.class_5454;
import net.minecraft.class_7923;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9812;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * The constructor swaps in a network handler bound to a FakeClientConnection, so the inherited
 * player logic runs without a real client on the other end.
 */
public class AIFakePlayer extends class_3222 {

    /**
     * Per-bot settings: name labels chat and log lines, creatorUuid identifies the master, and
     * replyToAll decides whether other players get LLM replies.
     */
    private final AIConfigEntry entry;
    /**
     * The constructor hands this same client to AIBrain, and onPlayerChat also records master
     * commands in it, so the brain and chat replies share one client.
     */
    private final LLMClient     llm;
    private final AIBrain       brain;

    /**
     * Built once in the constructor and wrapped by the class_3244 assigned to field_13987.
     */
    private final class_2535 fakeConnection;

    /**
     * Starts true, so a new bot follows its creator until told otherwise; tickFollowing only runs
     * while the brain is inactive.
     */
    private boolean following    = true;
    /**
     * Horizontal radius in blocks inside which following clears navigation; the chat commands set
     * it to 1.2, 2.0 or 4.0.
     */
    private float   followDistance = 2.0f;

    /**
     * One cooldown shared by all senders: a reply sent at t=1000 ms blocks a message at t=3500 ms
     * (2500 < 3000) from any player.
     */
    private static final long REPLY_COOLDOWN_MS = 3000L;
    /**
     * Zero lets the first message through the cooldown.
     */
    private long lastReplyTime = 0L;

    /**
     * handleDeathRespawn calls respawnAi once deathTicks reaches this value.
     */
    private static final int RESPAWN_DELAY_TICKS = 60;
    /**
     * Zero means alive, or the first dead tick, which is when the death position and level are
     * captured.
     */
    private int       deathTicks   = 0;
    /**
     * Null until the bot has died once; kept after respawn for getLastDeathPos.
     */
    private class_2338 lastDeathPos  = null;
    private String    lastDeathLevel = null;

    /** 移动意图标记：每 tick 开头复位，aiForward 置为 true，aiStop 置为 false */
    private boolean wantsToMove = false;
    /** AI 移动卡住标记：单 tick 或 20 tick 累计位移低于阈值即视为卡死 */
    private boolean aiStuckFlag = false;

    /** 移动位移累计：每 20 tick 评估一次 */
    private double moveAccum = 0.0;
    /** 移动采样 tick 计数，配合 moveAccum 每 20 tick 评估一次 */
    private int    moveSampleTicks = 0;
    /** 跳跃意图标记：在下一 tick 开头统一应用 */
    private boolean wantJump = false;
    /** 连续保持跳跃的剩余 tick */
    private int     jumpHoldTicks = 0;
    /** 卡死告警节流（每段卡死只告警一次） */
    private boolean lastStuckReported = false;
    /** 连续卡死时长（>120 才重新规划路径） */
    private int    stuckTotalTicks = 0;

    /** 跟随路径重算节流：每 20 tick 才根据最新主人位置刷新 Navigation goal */
    private int    followRecalcTicks = 0;

    /* ===== 寻路子系统 ===== */
    public class Navigation {
        /**
         * Null means idle: tick returns true at once. moveTo stores the result of method_10062
         * rather than the caller's object.
         */
        private class_2338        goal;
        /**
         * Waypoints from AIPathfinder.findPath; an empty list makes tick steer straight at the
         * goal.
         */
        private List<class_2338>  path    = List.of();
        /**
         * Index of the next waypoint not yet reached; tick moves it past every waypoint within 0.7
         * blocks.
         */
        private int                pathIdx = 0;
        /**
         * Set to 40 by each recalcPath, but only counted down on ticks that get past the waypoint
         * branch, so replanning waits until the waypoints run out or there is no path.
         */
        private int                recalcTimer = 0;
        /**
         * Consecutive navigation ticks on which aiWasStuck reported true.
         */
        private int                stuckTimer  = 0;

        /**
         * Only a changed target starts a new search, so following, which calls this every 20
         * ticks, keeps its current path and index while the creator stays in the same block.
         */
        public void moveTo(class_2338 target) {
            if (target == null) return;
            if (goal == null || !goal.equals(target)) {
                goal = target.method_10062();
                recalcPath();
            }
        }

        /**
         * Also zeroes movement input through aiStop; stuckTimer and recalcTimer keep their values.
         */
        public void clear() {
            goal = null;
            path = List.of();
            pathIdx = 0;
            aiStop();
        }

        public boolean hasGoal() { return goal != null; }

        /**
         * Searches from the current method_24515 position to goal, restarts at the first waypoint
         * and resets the 40-tick countdown.
         */
        public void recalcPath() {
            if (goal == null) return;
            path = AIPathfinder.findPath(method_51469(), method_24515(), goal);
            pathIdx = 0;
            recalcTimer = 40;
        }

        /**
         * Returns true when there is nothing to do, either with no goal or once arrived, and false
         * while still moving. Steering keeps the current height, so only the horizontal offset
         * matters; climbing comes from jumps.
         */
        public boolean tick(boolean sprint) {
            if (goal == null) return true;

            class_243 pos = method_73189();
            double dx = goal.method_10263() + 0.5 - pos.field_1352;
            double dz = goal.method_10260() + 0.5 - pos.field_1350;
            double distSq = dx * dx + dz * dz;

            // 0.36 is 0.6 squared: dx=0.4 and dz=0.4 give 0.32, which counts as arrived and drops
            // goal and path.
            if (distSq < 0.36) {
                aiStop();
                goal = null;
                path = List.of();
                pathIdx = 0;
                return true;
            }

            // Every stuck tick requests a jump, ticks 11 to 20 also try to clear the block above
            // the head, and tick 21 replans and restarts the count. This runs in addition to the
            // outer tick's own stuck escalation.
            if (aiWasStuck()) {
                stuckTimer++;
                // 卡住时持续跳跃，久卡则挖开头顶并重算路径
                aiJump();
                if (stuckTimer > 10) {
                    rescueIfTrapped();
                }
                if (stuckTimer > 20) {
                    recalcPath();
                    stuckTimer = 0;
                }
            } else {
                stuckTimer = 0;
            }

            if (!path.isEmpty()) {
                // Skips every waypoint already within 0.7 blocks (0.49 squared), so several can be
                // consumed in one tick when the bot cuts a corner.
                while (pathIdx < path.size()) {
                    class_2338 wp = path.get(pathIdx);
                    double wx = wp.method_10263() + 0.5 - pos.field_1352;
                    double wz = wp.method_10260() + 0.5 - pos.field_1350;
                    if (wx * wx + wz * wz < 0.49) {
                        pathIdx++;
                    } else {
                        break;
                    }
                }
                // The early return here skips the recalcTimer countdown below while a waypoint
                // remains.
                if (pathIdx < path.size()) {
                    class_2338 wp = path.get(pathIdx);
                    moveToward(wp.method_10263() + 0.5, pos.field_1351,
                               wp.method_10260() + 0.5, sprint);
                    return false;
                } else {
                    moveToward(goal.method_10263() + 0.5, pos.field_1351,
                               goal.method_10260() + 0.5, sprint);
                }
            } else {
                moveToward(goal.method_10263() + 0.5, pos.field_1351,
                           goal.method_10260() + 0.5, sprint);
            }

            // After the last waypoint, or with no path, the path is rebuilt every 40 ticks until
            // the goal is reached.
            recalcTimer--;
            if (recalcTimer <= 0) recalcPath();
            return false;
        }

        /**
         * ty only goes to aiFace, which ignores it. Sprint is forced when the target is more than
         * 10 blocks away.
         */
        private void moveToward(double tx, double ty, double tz, boolean sprint) {
            class_243 pos = method_73189();
            double dx = tx - pos.field_1352;
            double dz = tz - pos.field_1350;
            double len = Math.sqrt(dx * dx + dz * dz);
            // Within 0.01 the direction is unreliable, so nothing is set and any previous forward
            // input remains.
            if (len < 0.01) return;
            aiFace(tx, ty, tz);
            aiForward(sprint || len > 10.0);

            // 取前方 1.1 格脚部高度的方块，如果它是实体方块且上方为空 → 跳
            class_2338 ahead = new class_2338(
                    (int) Math.floor(pos.field_1352 + dx / len * 1.1),
                    (int) Math.floor(pos.field_1351),
                    (int) Math.floor(pos.field_1350 + dz / len * 1.1));
            // Jumps only for a one-block step: solid at foot height 1.1 blocks ahead but clear
            // above it. A two-high wall gives no jump here.
            if (AIPathfinder.isSolid(method_51469(), ahead)
                    && !AIPathfinder.isSolid(method_51469(), ahead.method_10084())) {
                aiJump();
            }
        }

        /**
         * Clears the block just above the head through field_13974.method_14266 when AIPathfinder
         * reports it solid; exceptions are logged so navigation keeps running.
         */
        private void rescueIfTrapped() {
            try {
                class_2338 head = method_24515().method_10084();
                if (AIPathfinder.isSolid(method_51469(), head)) {
                    field_13974.method_14266(head);
                    AIDebugLog.warn(entry.name, "深坑救援：挖开头顶方块脱困");
                }
            } catch (Exception ex) {
                AIPlayMod.logWarn(entry.name + " 深坑救援异常: " + ex);
            }
        }
    }

    /**
     * Single instance used by following, by the outer stuck handler's recalcPath and by outside
     * callers through getNavigation.
     */
    private final Navigation navigation = new Navigation();

    /**
     * The fake connection must exist before the class_3244 that wraps it, and that handler is
     * assigned after super so it can take this.
     */
    public AIFakePlayer(MinecraftServer server, class_3218 world,
                        GameProfile profile, class_8791 clientInformation,
                        AIConfigEntry entry) {
        super(server, world, profile, clientInformation);
        this.entry      = entry;
        this.llm        = new LLMClient(entry);
        this.brain      = new AIBrain(this, llm);
        this.fakeConnection = new FakeClientConnection(class_2598.field_11941);
        this.field_13987 = new class_3244(
                server, fakeConnection, this,
                class_8792.method_53824(profile, false));
    }

    public AIBrain getAIBrain() { return brain; }

    /**
     * Exposes the inherited field_56535 to callers.
     */
    public class_10630 getEquipment() { return super.field_56535; }

    public class_2535 getFakeConnection() { return fakeConnection; }

    public AIConfigEntry getEntry() { return entry; }

    /* ===== 聊天事件 ===== */

    public void onPlayerChat(class_3222 player, String message) {
        // UUID strings are compared ignoring case, so entry.creatorUuid may be stored in either
        // case.
        boolean isCreator = entry.creatorUuid.equalsIgnoreCase(
                player.method_5667().toString());

        if (isCreator) {
            // 主人的固定口令（跟随/停止/回家/取消等）优先处理
            String msg = message.toLowerCase(Locale.ROOT).trim();
            // Substring tests on the lowercased, trimmed text run in a fixed order and the first
            // matching group wins, so a message with both a follow and a stop phrase makes the bot
            // follow.
            if (containsAny(msg, "过来", "跟我来", "跟过来", "跟随我", "跟着我",
                    "过来找我", "跟我走", "跟紧我")) {
                brain.clearGoal(); following = true; followDistance = 2.0f;
                say("好的，我跟着你！"); return;
            }
            if (containsAny(msg, "停下", "站住", "原地", "别动", "停止", "别跟着",
                    "待命", "原地待命", "等我")) {
                brain.clearGoal(); following = false;
                say("好的，我在这等你。"); return;
            }
            if (containsAny(msg, "跟远点", "跟远一点", "离我远点")) {
                brain.clearGoal(); following = true; followDistance = 4.0f;
                say("好的，我跟远一点。"); return;
            }
            if (containsAny(msg, "跟近点", "跟近一点")) {
                brain.clearGoal(); following = true; followDistance = 1.2f;
                say("好的，我跟近一点。"); return;
            }
            if (containsAny(msg, "回家", "回出生点", "回去待着")) {
                brain.clearGoal(); following = false;
                teleportHome();
                say("好的，我回出生点了。"); return;
            }
            if (containsAny(msg, "取消任务", "取消目标", "别做了", "不用做了",
                    "停下手头", "任务取消")) {
                brain.clearGoal(); following = false;
                say("好的，任务取消，我休息一下。"); return;
            }
            // 闲聊不进任务目标（避免把"喜欢你吗"之类解析成要做的事）
            if (isChatLike(message)) {
                replyToChat(player.method_7334().name(), message);
                return;
            }
            // 中文去命令前缀
            String goal = stripGoalPrefix(message);
            // If stripping leaves nothing, for example with 帮我去, the raw message becomes the goal.
            if (goal.isEmpty()) goal = message;
            // Recorded before setGoal, using the unstripped text.
            llm.rememberMasterCommand(message);
            brain.setGoal(goal);
        } else if (entry.replyToAll) {
            replyToChat(player.method_7334().name(), message);
        }
    }

    /**
     * The cooldown timestamp is set before the request, so an empty or failed reply still blocks
     * replies for three seconds. The future may complete on another thread, so the broadcast goes
     * through server.execute, and the alive and removed checks are repeated there because the
     * state can change in between.
     */
    private void replyToChat(String senderName, String message) {
        long now = System.currentTimeMillis();
        if ((now - lastReplyTime) < REPLY_COOLDOWN_MS) return;
        lastReplyTime = now;
        // The server is read here, on the calling thread, so the callback needs only this
        // reference.
        MinecraftServer server = method_51469().method_8503();
        llm.ask(senderName, message).thenAccept(reply -> {
            if (reply == null || reply.isEmpty()) return;
            if (server != null && method_5805() && !method_31481()) {
                server.execute(() -> {
                    if (!method_5805() || method_31481()) return;
                    ChatHandler.broadcastAIChat(server, entry.name, reply);
                });
            }
        });
    }

    /** 以 AI 的名义向全服广播一条消息 */
    public void say(String msg) {
        // No cooldown applies here, so command acknowledgements are never throttled; nothing is
        // sent when the server is null.
        MinecraftServer server = method_51469().method_8503();
        if (server != null) ChatHandler.broadcastAIChat(server, entry.name, msg);
    }

    /**
     * Case-sensitive substring test, so callers lowercase first when needed; with no keywords it
     * returns false.
     */
    private static boolean containsAny(String msg, String... keywords) {
        for (String k : keywords) if (msg.contains(k)) return true;
        return false;
    }

    /**
     * 判断消息是否为"闲聊"（不应解析为移动/任务目标）。
     * 启发式规则：
     *   1. 命中常见闲聊模式（提问/打招呼/表达态度）→ 闲聊
     *   2. 含请求词（帮我/给我/帮忙等）→ 指令
     *   3. 含动作关键词（挖/采/砍/杀/做/合成等）→ 指令
     *   4. 其余视为闲聊
     */
    private static boolean isChatLike(String raw) {
        // Null or blank input counts as chat, so it never becomes a goal.
        String msg = raw == null ? "" : raw.trim();
        // The small-talk list is checked first, so 你好，帮我挖铁 counts as chat because of 你好. The last
        // list includes single characters such as 去 and 拿, so most messages containing them count
        // as commands.
        if (msg.isEmpty()) return true;
        // 闲聊典型模式
        if (containsAny(msg, "在干什么", "在干嘛", "在做什么", "干什么", "做什么",
                "在忙什么", "怎么样了", "干得怎么样", "进展如何",
                "到哪了", "在哪", "在吗", "在不", "你是谁", "你叫什么",
                "还记得", "说过什么", "问过你", "让你做过", "干了什么",
                "去哪里", "去哪了", "去哪儿", "去哪", "怎么走", "怎么去",
                "怎么弄", "怎么搞",
                "你好", "再见", "晚安", "早上好", "中午好", "晚上好",
                "谢谢", "辛苦了", "你真棒", "厉害", "太棒了", "棒棒",
                "傻", "笨蛋", "讨厌", "哈哈", "笑死", "在不在", "你还好吗",
                "吃了吗", "干啥呢", "想你", "爱你", "喜欢", "喜欢吗")) return true;
        // 包含请求词 = 视为指令
        if (containsAny(msg, "帮我", "给我", "帮忙", "请帮我", "麻烦你",
                "你去", "你帮我", "去帮我", "去给", "替我去",
                "快帮我", "帮我拿", "帮我挖", "帮我打", "帮我做")) return false;
        // 包含具体动作关键词 = 视为指令，不是闲聊
        if (containsAny(msg, "挖", "采", "砍", "杀", "猎", "做", "合成", "制作",
                "烤", "熔炼", "炼", "种", "收割", "收获", "给我", "拿来", "拿去",
                "装备", "穿上", "建造", "搭建", "建个", "修", "清理", "升级",
                "搬", "扔", "丢弃", "丢掉", "取出", "拿出", "放进", "放入",
                "放回", "打开", "关闭", "捡", "拾取",
                "探索", "查看", "寻找", "去找", "去寻找", "去挖", "去砍", "去采",
                "去杀", "去猎", "去收集", "去打", "去拿", "去取", "去打猎", "拿", "取",
                "找", "捡", "扔", "去", "弄", "处理")) return false;
        // 既无请求词也无动作词：按闲聊处理
        return true;
    }

    /**
     * Two passes: the first removes an optional word from its first group and then one from its
     * second, and the second pass removes one more leading word. For 请去帮我挖铁, the first pass takes
     * 请 and then 去, because 去 is tried before 去帮我, leaving 帮我挖铁. The second pass strips 帮我, giving
     * 挖铁.
     */
    private static String stripGoalPrefix(String msg) {
        return msg.replaceFirst("^(请|麻烦|帮我|给我|快|帮我)?(去|去帮我|帮我|给我)?", "").trim()
                  .replaceFirst("^(去|帮我|给我|请)", "").trim();
    }

    /* ===== AI 工具动作 ===== */

    /** 停止移动：取消疾跑并清零前进/横移输入 */
    public void aiStop() {
        // Clearing wantsToMove makes the outer tick treat this tick as idle and reset stuck
        // tracking, unless aiForward is called again later in the same tick.
        method_5728(false); field_6250 = 0; field_6212 = 0;
        wantsToMove = false;
    }

    /** 设置向前移动输入；sprint=true 时疾跑 */
    public void aiForward(boolean sprint) {
        // wantsToMove tells the outer tick to measure displacement after method_14226; only
        // field_6250 is set, so field_6212 keeps whatever value it had.
        method_5728(sprint);
        field_6250 = 1f; wantsToMove = true;
    }

    /** 让 AI 水平面向指定坐标（直接设置身体与头部的 yaw） */
    public void aiFace(double tx, double ty, double tz) {
        // ty is unused and pitch is left unchanged.
        class_243 pos = method_73189();
        double dx = tx - pos.field_1352;
        double dz = tz - pos.field_1350;
        // A target straight along +z gives 0, along -x gives 90 and along +x gives -90;
        // tryBreakObstacle inverts this to recover a direction.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        method_36456(yaw);
        field_6241 = yaw;
    }

    /** 返回上一 tick 末尾是否被判定为"想走但没动" */
    public boolean aiWasStuck() { return aiStuckFlag; }

    /** 请求在下一 tick 跳跃 */
    public void aiJump() { wantJump = true; }

    /* ===== 工具/破墙辅助 ===== */

    /** 切换跟随开关 */
    public void setFollowing(boolean f) { following = f; }

    /** 根据方块类型从背包挑选合适工具并切到手上 */
    public void equipBestTool(class_2680 state) {
        // Axe tags are checked first and the first matching tag picks the tool word; a block with
        // none of these tags leaves the hand unchanged.
        String kw = null;
        if (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15471)
                || state.method_26164(class_3481.field_15503)) kw = "axe";
        else if (state.method_26164(class_3481.field_33715)) kw = "pickaxe";
        else if (state.method_26164(class_3481.field_33716)) kw = "shovel";
        else if (state.method_26164(class_3481.field_33714)) kw = "hoe";
        if (kw == null) return;

        // The held item is checked first, so a matching tool already in hand is kept.
        String currentItemId = class_7923.field_41178.method_10221(method_6047().method_7909()).method_12832();
        // Tool matching is a suffix test on the registry path ("_axe"), so a pickaxe is not
        // taken for an axe.
        if (currentItemId.endsWith("_" + kw)) return;
        class_1661 inv = method_31548();
        // Takes the first slot in index order whose path ends with the suffix, whatever its
        // material.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) continue;
            String id = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
            if (id.endsWith("_" + kw)) {
                equipItemToHand(i);
                return;
            }
        }
    }

    /**
     * Slots below 9 are selected directly with method_61496. Any other slot is swapped with the
     * held slot, so the item ends up in hand without changing the selection.
     */
    private void equipItemToHand(int slot) {
        class_1661 inv = method_31548();
        int held = inv.method_67532();
        if (slot >= 0 && slot < 9) {
            inv.method_61496(slot);
        } else {
            class_1799 tmp = inv.method_5438(held);
            inv.method_5447(held, inv.method_5438(slot));
            inv.method_5447(slot, tmp);
            inv.method_61496(held);
        }
    }

    /**
     * 破坏面朝方向上阻挡移动的一个方块，成功返回 true。
     *
     * 用于移动反复卡住时的兜底手段。
     */
    public boolean tryBreakObstacle() {
        // Direction comes from the current yaw using the inverse of aiFace's formula, so it points
        // where the bot last faced.
        try {
            double yawRad = Math.toRadians(method_36454());
            double dx = -Math.sin(yawRad), dz = Math.cos(yawRad);
            class_2338 target = findBlockingInFront(dx, dz);
            if (target == null) return false;
            class_2680 state = method_51469().method_8320(target);
            // A negative value from method_26214 makes the block skipped.
            if (state.method_26214(method_51469(), target) < 0) return false;

            equipBestTool(state);
            // Uses the same method_14266 call as rescueIfTrapped; its result is not read, so true
            // means a break was attempted.
            field_13974.method_14266(target);
            AIDebugLog.warn(entry.name, "路径受阻：破坏了阻挡方块 "
                    + class_7923.field_41175.method_10221(state.method_26204()).method_12832()
                    + " @" + target.method_10263() + "," + target.method_10264() + "," + target.method_10260());
            return true;
        } catch (Exception e) {
            AIPlayMod.logWarn(entry.name + " 破坏阻挡方块异常: " + e);
            return false;
        }
    }

    /**
     * 沿面朝方向寻找阻挡的实体方块：
     * 先查前方 1.1 格和 0.7 格处脚部高度的方块，再扫描包围盒外扩一圈的方块。
     */
    private class_2338 findBlockingInFront(double dx, double dz) {
        // Returns null when nothing solid is found ahead.
        class_243 pos = method_73189();
        // Feet level comes from method_24515, so both probes and the scan use whole-block heights.
        int yFeet = method_24515().method_10264();

        class_2338 first = new class_2338(
                (int) Math.floor(pos.field_1352 + dx * 1.1),
                yFeet,
                (int) Math.floor(pos.field_1350 + dz * 1.1));
        // The 1.1 probe is checked before the 0.7 one, so the farther block wins when both are
        // solid.
        if (AIPathfinder.isSolid(method_51469(), first)) return first;

        class_2338 second = new class_2338(
                (int) Math.floor(pos.field_1352 + dx * 0.7),
                yFeet,
                (int) Math.floor(pos.field_1350 + dz * 0.7));
        // Skipped when both probes land in the same block.
        if (!second.equals(first) && AIPathfinder.isSolid(method_51469(), second)) return second;

        // 兜底：扫描紧贴 AABB 的一圈方块，挑选位于前方扇形(cosAngle≥0.5≈60°)、横向距离最近的实体方块
        class_238 box = method_5829().method_1009(0.35, 0.0, 0.35);
        int x0 = (int) Math.floor(box.field_1323);
        // Subtracting 0.001 stops a max edge lying exactly on a block boundary from pulling in the
        // next block.
        int x1 = (int) Math.floor(box.field_1320 - 0.001);
        int z0 = (int) Math.floor(box.field_1321);
        int z1 = (int) Math.floor(box.field_1324 - 0.001);
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        class_2338 self = method_24515();
        class_2338 head = self.method_10084();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = yFeet; y <= yFeet + 1; y++) {
                    class_2338 bp = new class_2338(x, y, z);
                    if (bp.equals(self) || bp.equals(head)) continue;
                    if (!AIPathfinder.isSolid(method_51469(), bp)) continue;
                    class_243 center = class_243.method_24953(bp);
                    double ddx = center.field_1352 - pos.field_1352;
                    double ddz = center.field_1350 - pos.field_1350;
                    double dist = Math.sqrt(ddx * ddx + ddz * ddz);
                    if (dist < 0.01) continue;
                    double dot = (ddx * dx + ddz * dz) / dist;
                    if (dot < 0.5) continue;
                    // Lower is better, so near, straight-ahead blocks win: one 0.8 away at dot 1
                    // scores -0.2 and beats one 0.7 away at dot 0.6, which scores 0.1.
                    double score = dist - dot;
                    if (score < bestScore) { bestScore = score; best = bp; }
                }
            }
        }
        return best;
    }

    public Navigation getNavigation() { return navigation; }

    public boolean isFollowing() { return following; }

    /* ===== 服务端 Tick ===== */

    @Override
    public void method_5773() {
        // 每 10 tick 同步一次连接与区块状态
        if (method_51469().method_8503().method_3780() % 10 == 0) {
            // Runs on server ticks where method_3780 is divisible by 10; it sits outside the try
            // block, so an exception here is not caught by it.
            field_13987.method_14372();
            method_51469().method_14178().method_14096(this);
        }
        // 用 try/catch 兜底，避免单次寻路/动作异常中断整个 tick
        try {
            // The base tick runs first. Returning when dead or removed skips movement and stuck
            // tracking, and those flags keep their last values.
            super.method_5773();

            handleDeathRespawn();
            if (!method_5805() || method_31481()) return;

            // 本 tick 默认不移动，aiForward 会置为 true
            wantsToMove = false;
            // 应用上一 tick 请求的跳跃；jumpHoldTicks 期间持续保持跳跃
            if (jumpHoldTicks > 0) {
                // A running hold keeps field_6282 set whatever wantJump says; wantJump is cleared
                // either way, so a request made during a hold is dropped.
                field_6282 = true; jumpHoldTicks--;
            } else {
                field_6282 = wantJump;
            }
            wantJump = false;

            // The brain and following never both steer in one tick; following runs only when
            // brain.isActive is false.
            if (brain.isActive()) {
                brain.tick();
            } else {
                tickFollowing();
            }

            // 比较移动前后的水平位移，并累计多 tick 位移判定卡死
            class_243 preMove = method_73189();
            // Stuck tracking compares the positions read before and after method_14226.
            method_14226();
            if (wantsToMove) {
                class_243 postMove = method_73189();
                // Uses |dx|+|dz| rather than straight-line distance: 0.006 on each axis sums to
                // 0.012, which is not an instant stall.
                double d = Math.abs(postMove.field_1352 - preMove.field_1352)
                         + Math.abs(postMove.field_1350 - preMove.field_1350);
                moveAccum += d;
                moveSampleTicks++;
                // 单 tick 基线 + 20 tick 累计基线：两者任一触发即视为卡死
                boolean instantStuck = d < 0.01;
                // Twenty moving ticks of 0.02 each never trip the instant check but sum to 0.4 <
                // 0.5, so the window flags them.
                boolean windowStuck = moveSampleTicks >= 20 && moveAccum < 0.5;
                // The accumulator restarts only after a full 20-tick window, and the else branch
                // below resets it whenever the bot stops wanting to move, so a window only ever
                // covers consecutive moving ticks.
                if (moveSampleTicks >= 20) { moveAccum = 0; moveSampleTicks = 0; }
                // Navigation.tick reads this on the next tick, because navigation runs before
                // method_14226.
                aiStuckFlag = instantStuck || windowStuck;
                // 卡死后前 8 tick 先连跳尝试越过；之后每 12 tick 尝试破坏前方阻挡方块；
                // 超过 120 tick 则重新规划路径
                if (aiStuckFlag) {
                    // Ticks 1 to 8 each request an 8-tick jump hold. From tick 12, every twelfth
                    // tick tries a break, and a success sets the count back to 12, so attempts
                    // continue at 24, 36 and so on. At 121 the path is rebuilt and the count
                    // restarts.
                    stuckTotalTicks++;
                    if (stuckTotalTicks <= 8) {
                        jumpHoldTicks = 8;
                        wantJump = true;
                        if (!lastStuckReported) {
                            lastStuckReported = true;
                            AIDebugLog.warn(entry.name, "卡在障碍前，先尝试跳跃越过");
                        }
                    } else if (stuckTotalTicks % 12 == 0) {
                        if (tryBreakObstacle()) {
                            lastStuckReported = false;
                            stuckTotalTicks = 12;
                        }
                    }
                    if (stuckTotalTicks > 120) {
                        AIDebugLog.warn(entry.name, "长时间受阻，重新规划新路线");
                        // With no navigation goal, recalcPath returns at once and only the
                        // counters reset.
                        navigation.recalcPath();
                        stuckTotalTicks = 0;
                        lastStuckReported = false;
                    }
                } else {
                    // One tick of real movement ends the escalation, so the next stall starts
                    // again with jumping.
                    stuckTotalTicks = 0;
                    lastStuckReported = false;
                }
            } else {
                // A tick without forward intent resets all stuck state, including the 20-tick
                // window.
                aiStuckFlag = false;
                stuckTotalTicks = 0; lastStuckReported = false;
                moveAccum = 0; moveSampleTicks = 0;
            }
        } catch (Exception e) {
            // Exceptions from the base tick or the AI logic are written to both logs and end this
            // tick only; the next tick runs normally.
            AIPlayMod.logWarn(entry.name + " tick 异常: " + e);
            AIDebugLog.warn(entry.name, "tick 异常: " + e);
        }
    }

    /**
     * Runs every tick. deathTicks drops back to 0 once method_29504 is false, so a later death
     * captures a fresh position.
     */
    private void handleDeathRespawn() {
        if (!method_29504()) { deathTicks = 0; return; }
        if (deathTicks == 0) {
            // Captured only on the first dead tick; later dead ticks leave it unchanged.
            lastDeathPos   = method_24515();
            lastDeathLevel = method_51469().method_27983().method_29177().toString();
        }
        deathTicks++;
        // respawnAi is first called on the 60th consecutive dead tick.
        if (deathTicks < RESPAWN_DELAY_TICKS) return;
        AIPlayMod.log(entry.name + " 死亡，正在自动重生...");
        AIPlayerManager.respawnAi(this, entry);
    }

    public class_2338 getLastDeathPos()    { return lastDeathPos; }
    public String    getLastDeathLevel()   { return lastDeathLevel; }

    /**
     * The creator is looked up by UUID every tick. UUID.fromString throws on a malformed
     * creatorUuid, and the tick's catch logs it.
     */
    private void tickFollowing() {
        if (!following) return;
        class_3222 creator = method_51469().method_8503()
                .method_3760().method_14602(UUID.fromString(entry.creatorUuid));
        if (creator == null || !creator.method_5805()) return;
        class_243 creatorPos = creator.method_73189();
        class_243 selfPos = method_73189();
        double dx = creatorPos.field_1352 - selfPos.field_1352;
        double dz = creatorPos.field_1350 - selfPos.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);

        // navigation.clear drops the goal, and it is set again only when followRecalcTicks next
        // runs out with the creator out of range; until then navigation.tick returns at once.
        if (dist <= followDistance) {
            navigation.clear();
            return;
        }

        followRecalcTicks--;
        if (followRecalcTicks <= 0) {
            followRecalcTicks = 20;
            // The target is the block holding the creator's feet; moveTo ignores an unchanged
            // target, so a creator standing still causes no new search.
            navigation.moveTo(new class_2338(
                    (int) Math.floor(creatorPos.field_1352),
                    (int) Math.floor(creatorPos.field_1351),
                    (int) Math.floor(creatorPos.field_1350)));
        }
        // Sprints beyond 10 blocks of horizontal distance to the creator; moveToward also forces
        // sprint based on its own distance to the waypoint.
        navigation.tick(dist > 10.0);
    }

    /**
     * Always uses the overworld spawn from method_74854().method_74897, centered on the block at
     * the height method_8624 gives for that column. On failure it logs and the bot stays where it
     * is.
     */
    private void teleportHome() {
        try {
            class_3218 overworld = method_51469().method_8503().method_30002();
            class_2338 spawn = overworld.method_74854().method_74897();
            int surfaceY = overworld.method_8624(
                    class_2902.class_2903.field_13197,
                    spawn.method_10263(), spawn.method_10260());
            // 在下界等其他维度时也要回到主世界出生点
            method_48105(overworld,
                    spawn.method_10263() + 0.5, surfaceY,
                    spawn.method_10260() + 0.5, Set.of(), method_36454(), 0.0F, false);
            // Same sync call the tick makes every ten ticks, made here right after the teleport.
            field_13987.method_14372();
        } catch (Exception e) {
            AIPlayMod.logWarn("AI 玩家 " + entry.name + " 回家失败: " + e.getMessage());
        }
    }

    /**
     * Disconnects through field_13987 with a literal reason text; exceptions are logged, not
     * rethrown.
     */
    public void disconnectFake() {
        try {
            field_13987.method_10839(new class_9812(class_2561.method_43470("AI 玩家已离开")));
        } catch (Exception e) {
            AIPlayMod.logWarn("移除 AI 玩家 " + entry.name + " 时出现异常: " + e.getMessage());
        }
    }

    /** 以 class_1937 类型返回当前世界 */
    public class_1937 method_73183() { return super.method_51469(); }
    /** 转发给 method_61275，可能返回 null */
    public @Nullable class_1297 method_5731(class_5454 target) { return super.method_61275(target); }
}
