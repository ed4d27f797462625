/*
 * Runs the decision loop for one fake player. Each tick, survival gets the first claim on the
 * tick. After that, tick() either polls an outstanding LLM future, drives a running AIActions
 * action, drains a queue of planned sub-tasks, or turns a finished action into feedback and asks
 * for the next decision. Replies are JSON strings that applyDecision parses into AIActions start
 * calls. Decisions, results and warnings are appended to a bounded message history, and that
 * history is sent with the next askAction. Goals and history are kept in static maps keyed by the
 * player's entry name, so a new AIBrain created for the same name resumes the old goal and
 * conversation.
 */
package com.milavo.mc.ai;

import com.milavo.mc.AIPlayMod;
import com.milavo.mc.player.AIFakePlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_2338;

/**
 * 每个 AI 假人的"大脑"：驱动持续执行体系。
 *
 * <p>核心模式：<b>Goal（文本目标） + Feedback（反思）→ Action</b>。
 * 一次性（单步）动作靠 LLM 每轮重新决策；持续性动作由 {@link AIActions}
 * 逐 tick 执行。
 *
 * <p>LLM 决策是异步的（{@link LLMClient#askAction} 返回 future），避免阻塞服务器
 * 主线程；子动作由 {@link AIActions} 每 tick 驱动。
 */
public class AIBrain {
    /** 记录 AI 当前目标（按假人名），假人重建后自动恢复。 */
    private static final java.util.Map<String, String> PERSISTED_GOALS = new java.util.HashMap<>();
    /** 保存多轮对话历史（按假人名），假人重建后不丢失。 */
    private static final java.util.Map<String, java.util.List<JsonObject>> PERSISTED_HISTORY =
            new java.util.HashMap<>();

    /** 40 ticks ≈ 2 秒。LLM 每 2 秒评估一次新状态。 */
    private static final int THINK_INTERVAL = 40;
    /** 连续失败达此次数暂停（置空目标），避免卡死。 */
    private static final int MAX_CONSECUTIVE_FAILS = 5;
    /** 保留最近 N 条决策消息用于多轮上下文。 */
    private static final int MAX_HISTORY = 12;
    /** 同一原子动作签名连续出现达此次数时，注入警告打破死循环。 */
    private static final int MAX_SAME_ACTION_REPEAT = 3;

    private final AIFakePlayer ai;
    private final LLMClient llm;
    private final AIActions actions;
    private String goal = "";
    private boolean active = false;
    /**
     * 连续决策失败累计计数，用于防止 LLM 输出空/非法 action 时无限循环。
     * 当值达到 {@link #MAX_CONSECUTIVE_FAILS} 即自动暂停。
     */
    private int consecutiveFails = 0;
    /**
     * Counts only the ticks that reach the idle step of tick(). With THINK_INTERVAL at 40, an idle
     * brain asks for a decision every 40 such ticks unless shouldQuery forces it sooner.
     */
    private int idleTicks = 0;
    /**
     * The outstanding askAction future. While it is non-null, tick() does nothing besides
     * survival, and requestDecision refuses to start a second request. setGoal and clearGoal only
     * drop the reference, so a reply still in flight is ignored rather than cancelled.
     */
    private java.util.concurrent.CompletableFuture<String> pending = null;
    /** 最近一次动作执行结果的自然语言反馈（喂给 LLM 决策）。 */
    private String lastFeedback = "";
    /** 动作结束或下达新目标后要求立即重新决策。 */
    private boolean shouldQuery = false;
    /** planTasks 产生的待执行子任务队列（原子动作 JSON）。 */
    private final java.util.Deque<String> subTasks = new java.util.ArrayDeque<>();
    /** 多轮决策对话历史（messages 数组）。 */
    private final java.util.Deque<JsonObject> decisionHistory = new java.util.ArrayDeque<>();
    /** 最近 N 条动作签名（含目标坐标），用于死循环检测。 */
    private final java.util.Deque<String> recentActions = new java.util.ArrayDeque<>();

    public AIBrain(AIFakePlayer ai, LLMClient llm) {
        this.ai = ai;
        this.llm = llm;
        this.actions = new AIActions(ai);
        // 恢复上次目标与对话历史
        String saved = PERSISTED_GOALS.get(ai.getEntry().name);
        if (saved != null && !saved.isEmpty()) {
            this.goal = saved;
            this.active = true;
        }
        // The saved messages are copied into this brain's deque in their stored order. trimHistory
        // later replaces the saved list with a fresh copy.
        java.util.List<JsonObject> savedHistory = PERSISTED_HISTORY.get(ai.getEntry().name);
        if (savedHistory != null) {
            savedHistory.forEach(decisionHistory::addLast);
        }
    }

    public boolean isActive() { return active; }
    public String getGoal() { return goal; }
    public AIActions getActions() { return actions; }

    /** 下达新目标。 */
    public void setGoal(String newGoal) {
        // All per-goal state is reset, and a stale reply for the old goal is dropped, before the
        // first query is sent. decisionHistory is kept on purpose so that references to earlier
        // work still resolve. shouldQuery stays set after requestDecision, so if the first reply
        // leaves nothing running, the next idle tick asks again without waiting THINK_INTERVAL.
        this.goal = newGoal;
        this.active = true;
        this.consecutiveFails = 0;
        this.lastFeedback = "";
        this.pending = null;
        this.shouldQuery = true;
        this.subTasks.clear();
        actions.reset();
        // 已有历史时追加一条说明，帮助大脑结合最近行动理解新目标里的指代词
        if (!decisionHistory.isEmpty()) {
            decisionHistory.addLast(msg("user",
                    "（主人刚刚下达新目标：" + newGoal + "。注意：目标里的\"刚才/它/那个/这个\"等指代词，"
                    + "请结合上面你最近做过的行动、挖到/收集到的东西来理解，然后按新目标行动）"));
            trimHistory();
        }
        // Repeat detection restarts for the new goal, so old signatures cannot trigger a warning.
        this.recentActions.clear();
        // 记录目标，假人重建后自动恢复
        PERSISTED_GOALS.put(ai.getEntry().name, newGoal);
        ai.setFollowing(false); // 目标覆盖后停止跟随
        replyToGoal(newGoal);
        AIPlayMod.log(ai.getEntry().name + " 接受到目标：" + newGoal);
        AIDebugLog.info(ai.getEntry().name, "接收目标: " + newGoal);
        requestDecision();
    }

    /** 收到主人指令后立即在聊天中简短回复，让玩家知道 AI 听到了。 */
    private void replyToGoal(String goal) {
        // A null server skips the reply entirely. The LLM reply completes off the server thread,
        // so ai.say is handed to server.execute. The two checks on ai are repeated inside that
        // task because it runs later.
        net.minecraft.server.MinecraftServer server = ai.method_51469().method_8503();
        if (server == null) return;
        llm.askTaskReply(goal).thenAccept(reply -> {
            if (reply == null || reply.isEmpty()) return;
            server.execute(() -> {
                if (!ai.method_5805() || ai.method_31481()) return;
                ai.say(reply);
            });
        });
    }

    /** 取消目标，回到待命。 */
    public void clearGoal() {
        // Unlike setGoal, this leaves consecutiveFails, lastFeedback and decisionHistory
        // untouched. It removes only the persisted goal, not the persisted history; clearPersisted
        // removes both.
        this.active = false;
        this.goal = "";
        this.pending = null;
        this.shouldQuery = false;
        this.subTasks.clear();
        actions.reset();
        this.recentActions.clear();
        PERSISTED_GOALS.remove(ai.getEntry().name);
        AIDebugLog.info(ai.getEntry().name, "取消目标，回到待命");
    }

    public void cancelWithMessage(String msg) {
        clearGoal();
        // A null or empty message just clears the goal silently.
        if (msg != null && !msg.isEmpty()) ai.say(msg);
    }

    /** 决策输出无效（空 action / 未知动作 / 解析异常）时，累计失败并在阈值后自动暂停。 */
    private void invalidDecision(String reason) {
        // The reason becomes lastFeedback, so the next request tells the LLM why the last reply
        // was rejected. With MAX_CONSECUTIVE_FAILS at 5, a count of 4 plus one more invalid reply
        // reaches 5 and pauses the brain through cancelWithMessage.
        this.lastFeedback = reason;
        this.consecutiveFails++;
        if (this.consecutiveFails >= MAX_CONSECUTIVE_FAILS) {
            actions.reset();
            AIDebugLog.warn(ai.getEntry().name,
                    "连续无效决策 " + MAX_CONSECUTIVE_FAILS + " 次，自动暂停");
            cancelWithMessage("我连续遇到问题，先休息一下。你可以重新给我下指令。");
        }
    }

    /**
     * 每 tick 调用。分发两件事：
     * 1) 若子动作正在持续执行：逐 tick 驱动子动作。<br>
     * 2) 若到节奏/触发了事件：发起一次"决策+反思"（若上一轮还没回，先积压）。
     */
    public void tick() {
        if (!active) return;

        // 自动求生优先于一切
        if (actions.tickSurvival()) return;

        // 1) 一个异步决策正在等待 → 等它返回再继续
        if (pending != null) {
            // join on a completed future does not block. An exceptional completion is caught and
            // treated like an empty reply.
            if (pending.isDone()) {
                String json;
                try {
                    json = pending.join();
                } catch (Exception e) {
                    json = "";
                }
                pending = null;
                // 空/无效响应：记录失败并喂回大脑让其修正，防止无声死循环
                if (json == null || json.trim().isEmpty()) {
                    lastFeedback = "决策请求失败";
                    // An empty reply counts toward the same limit as invalid decisions. Nothing
                    // sets shouldQuery here, so the retry comes from the idle counter.
                    if (++consecutiveFails >= MAX_CONSECUTIVE_FAILS) {
                        cancelWithMessage("我连续遇到问题，先休息一下。你可以重新给我下指令。");
                    }
                    return;
                }
                // The fail count is kept here: only a finished action's success resets it, so
                // invalid decisions and failed actions add up across replies.
                decisionHistory.addLast(msg("assistant", json));
                trimHistory();
                applyDecision(json);
            }
            return; // 等待期间不执行子动作
        }

        // 2) 持续子动作执行中 → 驱动它
        if (actions.getStatus() == AIActions.Status.RUNNING) {
            actions.tick();
            return;
        }

        // 2.5) 上一个子任务成功且队列里还有后续 → 直接继续，不做 LLM 决策（高效）
        if (actions.getStatus() == AIActions.Status.SUCCESS && !subTasks.isEmpty()) {
            String feedbackText = "✅ 成功: " + actions.collectFeedback();
            decisionHistory.addLast(msg("user", feedbackText));
            trimHistory();
            actions.reset();
            startNextSubTask();
            return;
        }

        // 3) 子动作刚结束（成功或失败）→ 反思 + 准备下一轮决策
        if (actions.getStatus() == AIActions.Status.SUCCESS
                || actions.getStatus() == AIActions.Status.FAIL) {
            String feedbackText = (actions.getStatus() == AIActions.Status.SUCCESS ? "✅ 成功: " : "❌ 失败: ")
                    + actions.collectFeedback();
            AIDebugLog.info(ai.getEntry().name, "动作结果: " + feedbackText);
            // 把动作反馈写入历史（记录做了什么、收获什么）
            decisionHistory.addLast(msg("user", feedbackText));
            trimHistory();
            lastFeedback = (actions.getStatus() == AIActions.Status.SUCCESS ? "成功: " : "失败: ")
                    + actions.collectFeedback();
            // A FAIL increments the counter and a SUCCESS clears it. For example, fail, fail,
            // success leaves 0, while five fails in a row pause the brain.
            if (actions.getStatus() == AIActions.Status.FAIL) {
                consecutiveFails++;
                if (consecutiveFails >= MAX_CONSECUTIVE_FAILS) {
                    actions.reset();
                    AIDebugLog.warn(ai.getEntry().name, "连续失败 " + MAX_CONSECUTIVE_FAILS + " 次，自动暂停");
                    cancelWithMessage("我连续失败了" + MAX_CONSECUTIVE_FAILS + "次，先暂停一下。你可以告诉我该怎么做。");
                    return;
                }
            } else {
                consecutiveFails = 0;
            }
            // Resetting the status before setting shouldQuery lets the next tick fall through to
            // step 4 and request at once.
            actions.reset();
            shouldQuery = true; // 下一 tick 触发新一轮决策
            return;
        }

        // 4) 节奏到了（或事件触发）→ 向大脑要下一步
        idleTicks++;
        if (idleTicks >= THINK_INTERVAL || shouldQuery) {
            idleTicks = 0;
            shouldQuery = false;
            requestDecision();
        }
    }

    /** 异步请求下一步动作决策（携带历史 + 结构化事实）。带入对话历史作为多轮记忆。 */
    private void requestDecision() {
        // A single in-flight request is enforced. lastFeedback is consumed here and replaced by a
        // fixed placeholder when empty. The history is passed as a snapshot list, so later appends
        // do not reach this request.
        if (pending != null) return;
        String state = AIWorldScanner.getCompactState(ai, goal);
        String feedback = lastFeedback.isEmpty() ? "（无）" : lastFeedback;
        lastFeedback = ""; // 消费掉，避免重复喂给同一条反馈
        AIDebugLog.info(ai.getEntry().name, "决策输入 | 目标=" + goal
                + " | 状态=" + state + " | 反馈=" + feedback);
        pending = llm.askAction(goal, state, feedback, new java.util.ArrayList<>(decisionHistory));
    }

    /** 从子任务队列取下一个原子动作执行；跳过已失败的。队列空则请求新决策。 */
    private void startNextSubTask() {
        // Steps are taken in order until one leaves the action RUNNING. Steps that failed or
        // started nothing are noted in history and skipped. A "finish" step clears the goal and
        // the queue, so the loop ends and tick() returns early because active is false. A nested
        // planTasks replaces the queue and recurses.
        while (!subTasks.isEmpty()) {
            String next = subTasks.removeFirst();
            applyDecision(next);
            if (actions.getStatus() == AIActions.Status.RUNNING) {
                AIDebugLog.info(ai.getEntry().name, "开始子任务: " + next);
                return;
            }
            if (actions.getStatus() == AIActions.Status.FAIL) {
                decisionHistory.addLast(msg("user", "子任务失败: " + actions.collectFeedback()));
                trimHistory();
                lastFeedback = "子任务失败: " + actions.collectFeedback();
                actions.reset();
                continue;
            }
            // applyDecision 后 status 既非 RUNNING 也非 FAIL（动作无效或为即时动作）：
            // 记下原因、重置状态，继续下一个子任务。
            if (!lastFeedback.isEmpty()) {
                decisionHistory.addLast(msg("user", "子任务无效: " + lastFeedback));
                trimHistory();
                lastFeedback = "";
            }
            actions.reset();
        }
        // Reached only when no step is left running, so the next idle tick asks for a fresh plan.
        shouldQuery = true; // 子任务全部处理完，要一个新决策
    }

    /** 解析大脑输出的 JSON，分发到对应的 AIActions 状态机或即时动作。 */
    private void applyDecision(String json) {
        // Each case either calls an AIActions start method or calls invalidDecision and returns.
        // Cases that do not return early, including the default and finish, fall through to
        // trackAction. Bad JSON shapes, such as a non-object root or a non-numeric count, throw
        // and are turned into invalidDecision by the catch.
        try {
            AIDebugLog.info(ai.getEntry().name, "决策输出: " + json);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            if (!obj.has("action")) {
                invalidDecision("大脑没有输出有效动作");
                return;
            }
            String action = obj.get("action").getAsString();
            switch (action) {
                // moveTo, dig and place need x and z; requirePos fills in y when it is absent.
                case "moveTo" -> {
                    class_2338 p = requirePos(obj);
                    if (p == null) { invalidDecision("moveTo 缺少 x/y/z 坐标参数"); return; }
                    actions.startMoveTo(p);
                }
                case "dig" -> {
                    class_2338 p = requirePos(obj);
                    if (p == null) { invalidDecision("dig 缺少 x/y/z 坐标参数"); return; }
                    actions.startDig(p);
                }
                case "collect" -> {
                    String item = obj.has("item") ? obj.get("item").getAsString() : "";
                    if (item.isEmpty()) { invalidDecision("collect 缺少 item 参数"); return; }
                    // Counts are clamped to 1..64 here and for drop and give, but to 1..8 for
                    // craft and smelt. For example, count 100 gives 64, count 0 gives 1, and a
                    // craft count of 20 gives 8.
                    int c = obj.has("count") ? obj.get("count").getAsInt() : 1;
                    actions.startCollect(item, Math.max(1, Math.min(c, 64)));
                }
                case "planTasks" -> {
                    // 一次输出多步顺序任务；逐条塞入队列，由 tick 依次执行
                    if (obj.has("steps") && obj.get("steps").isJsonArray()) {
                        subTasks.clear();
                        JsonArray steps = obj.getAsJsonArray("steps");
                        for (int i = 0; i < steps.size(); i++) {
                            if (steps.get(i).isJsonObject()) {
                                subTasks.addLast(steps.get(i).getAsJsonObject().toString());
                            }
                        }
                        // 空 steps 数组也算 invalid：防止 action=planTasks 但永远不执行、
                        // 又不触发新决策，导致整个 agent 卡住。
                        if (subTasks.isEmpty()) {
                            invalidDecision("planTasks 的 steps 为空");
                            return;
                        }
                        // The status is cleared before the first queued step so that
                        // startNextSubTask judges only that step's outcome.
                        actions.reset();
                        startNextSubTask();
                    } else {
                        invalidDecision("planTasks 缺少 steps 数组参数");
                        return;
                    }
                }
                case "attack" -> {
                    // Missing optional fields take fixed defaults: attack targets "monster", place
                    // uses "oak_planks", plant uses "wheat", harvest passes "", and wait runs 80
                    // ticks.
                    String entity = obj.has("entity") ? obj.get("entity").getAsString() : "monster";
                    actions.startAttack(entity);
                }
                case "equip" -> {
                    if (!obj.has("item")) { invalidDecision("equip 缺少 item 参数"); return; }
                    actions.startEquip(obj.get("item").getAsString());
                }
                case "craft" -> {
                    if (!obj.has("item")) { invalidDecision("craft 缺少 item 参数"); return; }
                    int c = obj.has("count") ? obj.get("count").getAsInt() : 1;
                    actions.startCraft(obj.get("item").getAsString(), Math.max(1, Math.min(c, 8)));
                }
                case "smelt" -> {
                    if (!obj.has("item")) { invalidDecision("smelt 缺少 item 参数"); return; }
                    int c = obj.has("count") ? obj.get("count").getAsInt() : 1;
                    actions.startSmelt(obj.get("item").getAsString(), Math.max(1, Math.min(c, 8)));
                }
                case "drop" -> {
                    if (!obj.has("item")) { invalidDecision("drop 缺少 item 参数"); return; }
                    int c = obj.has("count") ? obj.get("count").getAsInt() : 1;
                    actions.startDrop(obj.get("item").getAsString(), Math.max(1, Math.min(c, 64)));
                }
                case "give" -> {
                    if (!obj.has("item")) { invalidDecision("give 缺少 item 参数"); return; }
                    int c = obj.has("count") ? obj.get("count").getAsInt() : 1;
                    actions.startGive(obj.get("item").getAsString(), Math.max(1, Math.min(c, 64)));
                }
                case "eat" -> actions.startEat();
                case "sleep" -> actions.startSleep(null);
                case "openChest" -> {
                    // A "take" field selects taking from the chest; without it the chest action
                    // stores.
                    if (obj.has("take")) {
                        actions.startChestTake(obj.get("take").getAsString());
                    } else {
                        actions.startChestStore();
                    }
                }
                case "place" -> {
                    class_2338 p = requirePos(obj);
                    if (p == null) { invalidDecision("place 缺少 x/y/z 坐标参数"); return; }
                    actions.startPlace(p, obj.has("block") ? obj.get("block").getAsString() : "oak_planks");
                }
                case "portal" -> actions.startPortal();
                case "follow" -> actions.startFollow();
                case "explore" -> actions.startExplore();
                case "chat" -> {
                    String text = obj.has("text") ? obj.get("text").getAsString() : "嗯";
                    actions.startChat(text);
                }
                case "wait" -> actions.startWait(80);
                case "harvest" -> {
                    String crop = obj.has("crop") ? obj.get("crop").getAsString() : "";
                    actions.startHarvest(crop);
                }
                case "plant" -> {
                    String crop = obj.has("crop") ? obj.get("crop").getAsString() : "wheat";
                    actions.startPlant(crop);
                }
                case "finish" -> cancelWithMessage("任务完成！");
                default -> invalidDecision("未知动作: " + action);
            }
            // planTasks is tracked under its own signature, and each of its steps is tracked again
            // when startNextSubTask applies it.
            trackAction(obj);
        } catch (Exception e) {
            AIPlayMod.logWarn(ai.getEntry().name + " 解析大脑决策失败: " + e.getMessage() + " json=" + json);
            invalidDecision("决策解析失败: " + e.getMessage());
        }
    }

    /**
     * x and z are required, while y falls back to ai.method_24515().method_10264(). For example,
     * {"x":5,"z":9} takes y from that call. Any parse exception yields null, so the caller reports
     * missing coordinates.
     */
    private class_2338 requirePos(JsonObject obj) {
        try {
            if (!obj.has("x") || !obj.has("z")) return null;
            int x = obj.get("x").getAsInt(), z = obj.get("z").getAsInt();
            int y = obj.has("y") ? obj.get("y").getAsInt() : ai.method_24515().method_10264();
            return new class_2338(x, y, z);
        } catch (Exception e) {
            return null;
        }
    }

    /** 生成动作签名。附带物品/实体/坐标，避免挖/走不同位置被误判为重复。 */
    private String actionSignature(JsonObject obj) {
        // Only action, item, entity, x, y and z go into the signature, so steps differing only in
        // count look identical, e.g. "dig(x=5)(y=64)(z=9)".
        StringBuilder sb = new StringBuilder(obj.get("action").getAsString());
        for (String k : new String[]{"item", "entity", "x", "y", "z"}) {
            if (obj.has(k)) {
                sb.append('(').append(k).append('=').append(obj.get(k).getAsString()).append(')');
            }
        }
        return sb.toString();
    }

    /** 记录决策动作签名，检测死循环（同一动作+坐标连续 N 次）。 */
    private void trackAction(JsonObject obj) {
        String sig = actionSignature(obj);
        // The deque keeps the newest 10 signatures, but only the last MAX_SAME_ACTION_REPEAT of
        // them are compared. Three identical signatures in a row add a warning, and a fourth
        // repeat adds another because the last three still match. The warning only goes into
        // history; the action itself has already been started.
        recentActions.addLast(sig);
        if (recentActions.size() > 10) recentActions.removeFirst();
        if (recentActions.size() >= MAX_SAME_ACTION_REPEAT) {
            // 检查最近 N 条是否完全相同
            String last = recentActions.peekLast();
            boolean same = true;
            // 倒序取最后 N 条
            Object[] arr = recentActions.toArray();
            for (int i = arr.length - 1; i >= arr.length - MAX_SAME_ACTION_REPEAT; i--) {
                if (!last.equals(arr[i])) { same = false; break; }
            }
            if (same) {
                decisionHistory.addLast(msg("user", "⚠ 警告：你已连续执行 " + MAX_SAME_ACTION_REPEAT 
                        + " 次相同的 `" + last + "` 动作，请停止重复！分析当前状态，换一个完全不同的策略。"));
                trimHistory();
            }
        }
    }

    /** 快速构建一条消息 JSON 对象。 */
    private JsonObject msg(String role, String content) {
        // Builds the role/content objects that make up the history sent to askAction; the roles
        // used are "user" and "assistant".
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.addProperty("content", content);
        return m;
    }

    private void trimHistory() {
        while (decisionHistory.size() > MAX_HISTORY) decisionHistory.removeFirst();
        // 保存对话历史，假人重建后不丢失
        PERSISTED_HISTORY.put(ai.getEntry().name, new java.util.ArrayList<>(decisionHistory));
    }

    /** 按假人名清除保存的目标与对话历史。 */
    public static void clearPersisted(String name) {
        // Only the static maps are cleared; a live AIBrain for that name keeps its in-memory goal
        // and history.
        PERSISTED_GOALS.remove(name);
        PERSISTED_HISTORY.remove(name);
    }
}
