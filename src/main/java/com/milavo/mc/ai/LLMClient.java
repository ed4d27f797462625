/*
 * Sends three kinds of requests to an OpenAI-compatible chat-completions endpoint: chat replies,
 * short task acknowledgements and next-action decisions. The endpoint URL, model and API key come
 * from the config entry, and every request goes out asynchronously over one shared HttpClient.
 * ask() records each incoming line and each non-empty reply in a bounded per-instance history, and
 * replays that history after a fresh system prompt on every chat call. askAction() folds the last
 * 8 history entries into its prompt, attaches a tool list, and flattens the first tool call into
 * one JSON object keyed by "action". askTaskReply() neither reads nor writes history, and failures
 * mostly resolve to an empty string instead of completing exceptionally.
 */
package com.milavo.mc.ai;

import com.milavo.mc.config.AIConfigEntry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Each instance holds its own history, guarded by its own monitor, while the HTTP client and Gson
 * are static and shared by all instances.
 */
public class LLMClient {

    /**
     * Used only to parse response bodies; request bodies are built as JsonObject trees and
     * serialised with toString().
     */
    private static final Gson GSON = new Gson();
    /**
     * The 10-second limit covers only connection setup; each request sets its own overall timeout
     * (90 s for chat, 60 s for the other two calls).
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /** 最近聊天记录上限，让 AI 真正记住对话上下文 */
    private static final int MAX_HISTORY = 20;

    /**
     * Read on every request (URL, model, key, names) rather than copied in the constructor, so
     * every prompt and header reflects the entry's fields at call time.
     */
    private final AIConfigEntry entry;
    /**
     * Oldest-first list of {role, content} objects, capped at MAX_HISTORY; it is written both from
     * the caller's thread and from HTTP completion threads, so every access holds the lock on
     * this.
     */
    private final Deque<JsonObject> history = new ArrayDeque<>();

    public LLMClient(AIConfigEntry entry) {
        this.entry = entry;
    }

    /** 发送玩家说的话给大模型，拿到回复文字（异步，绝不阻塞调用线程） */
    public CompletableFuture<String> ask(String senderName, String text) {
        // The URL join avoids a doubled slash: a base of ".../v1/" and a base of ".../v1" both
        // give ".../v1/chat/completions".
        String base = entry.getBaseUrl();
        String model = entry.getModel();
        // 计算 URL 拼接（纯内存，不阻塞）
        String url = base.endsWith("/")
                ? base + "chat/completions"
                : base + "/chat/completions";

        // 记入聊天历史：标注说话人，让 AI 区分"主人说的"和"普通玩家说的"
        String speaker = entry.creatorName.equalsIgnoreCase(senderName)
                ? "（主人）" : "（玩家" + senderName + "）";
        // The line is recorded before the body is built, so the snapshot below already contains
        // it, and it stays in history even if the request later fails. The match is
        // case-insensitive, so with creator "steve" a sender "Steve" is tagged as the master.
        addChatHistory("user", speaker + "说：" + text);

        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        JsonArray messages = new JsonArray();
        // The system message is rebuilt on each call and placed first, so trimming history can
        // never push it out.
        messages.add(systemMsg());
        // Iteration must hold the same lock as addChatHistory because ArrayDeque iterators fail
        // fast when the deque changes underneath them.
        synchronized (this) { history.forEach(messages::add); } // 回复线程可能同时写入历史
        body.add("messages", messages);
        // 300 tokens caps the chat reply; the prompt also asks for about 30 characters.
        body.addProperty("max_tokens", 300);
        body.addProperty("temperature", 0.8);

        // On the 90-second timeout the future completes with an HttpTimeoutException, which the
        // exceptionally stage below turns into "".
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(90))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + entry.apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    // This is the only path that returns non-empty text without recording it in
                    // history, so the apology never becomes conversation context.
                    if (resp.statusCode() != 200) {
                        // 不把原始错误吐到聊天里，给个友好的兜底
                        return "抱歉，我暂时无法思考（接口返回 " + resp.statusCode() + "）。";
                    }
                    // A body that is not a JSON object makes this throw; an empty body parses to
                    // null and the next line throws. Both end in "" through exceptionally.
                    JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                    JsonArray choices = root.has("choices") ? root.getAsJsonArray("choices") : null;
                    if (choices == null || choices.size() == 0) return "";
                    // getAsJsonObject returns null when "message" is absent, which the next check
                    // catches; only the first choice is read.
                    JsonObject message = choices.get(0).getAsJsonObject()
                            .getAsJsonObject("message");
                    if (message == null || !message.has("content")) return "";
                    // A JSON null content makes getAsString throw, which also ends in "".
                    String content = message.get("content").getAsString();
                    String trimmed = content == null ? "" : content.trim();
                    // 把 AI 的回复也记入历史
                    if (!trimmed.isEmpty()) addChatHistory("assistant", trimmed);
                    return trimmed;
                })
                // 任何异常都返回空串，不暴露给玩家
                .exceptionally(e -> "");
    }

    /** 把一条消息追加到聊天历史，并裁剪到 MAX_HISTORY 条 */
    private synchronized void addChatHistory(String role, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.addProperty("content", content);
        history.addLast(m);
        while (history.size() > MAX_HISTORY) history.removeFirst();
    }

    /** 把最近 N 条聊天记录拼成文本，供决策 prompt 参考指代语义 */
    private synchronized String recentChatContext(int n) {
        if (history.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        int from = Math.max(0, history.size() - n);
        int i = 0;
        for (JsonObject m : history) {
            if (i++ < from) continue;
            String r = m.has("role") ? m.get("role").getAsString() : "";
            String c = m.has("content") ? m.get("content").getAsString() : "";
            if (c == null || c.isEmpty()) continue;
            sb.append(r.equals("user") ? "[主人/玩家] " : "[我] ").append(c).append("\n");
        }
        return sb.toString().trim();
    }

    /** 记入一条主人的指令（执行指令时也算进对话历史），确保 AI 记得"你说过什么" */
    public void rememberMasterCommand(String text) {
        // Always tagged as the master regardless of who issued it, and no reply is requested. A
        // later ask() or askAction() will see it in context.
        addChatHistory("user", "（主人）说：" + text);
    }

    /** 清空聊天历史 */
    public synchronized void clearHistory() {
        // Requests already sent keep the snapshot they took, and their replies are still appended
        // after the clear.
        history.clear();
    }

    /**
     * 让大模型针对"主人下达的任务"输出一句简短的、像真人的回应。
     *
     * <p>该请求是独立的一次性请求，<b>不写入 history</b>，不会污染正常聊天上下文。</p>
     *
     * <p>异常/失败时返回空串，由调用方静默忽略，绝不影响后续执行任务。</p>
     */
    public CompletableFuture<String> askTaskReply(String goal) {
        // The URL is built the same way as in ask(); nothing from history is read, so this call
        // cannot see or change the conversation.
        String base = entry.getBaseUrl();
        String model = entry.getModel();
        String url = base.endsWith("/")
                ? base + "chat/completions"
                : base + "/chat/completions";

        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        JsonArray messages = new JsonArray();

        // 独立 system prompt：要求简短自然、接下任务
        JsonObject sys = new JsonObject();
        sys.addProperty("role", "system");
        // The goal text is concatenated straight into the system prompt, so the model sees it
        // exactly as the caller passes it.
        sys.addProperty("content",
                "你是Minecraft服务器中的AI玩家" + entry.name + "，你的主人" + entry.creatorName
                + "刚给你下达了任务：" + goal
                + "。请用一句简短自然、带点角色感的话回应主人，表明你已经接受任务并准备行动，"
                + "不超过25个字，不要使用Markdown，不要自称AI，不要复述整段任务内容。");
        messages.add(sys);

        // 简短触发动作，不携带完整对话历史，避免污染
        JsonObject user = new JsonObject();
        user.addProperty("role", "user");
        user.addProperty("content", "请用一句话回应主人。");
        messages.add(user);

        body.add("messages", messages);
        // 60 tokens is enough for the one-sentence, 25-character reply the prompt asks for.
        body.addProperty("max_tokens", 60);
        body.addProperty("temperature", 0.8);

        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + entry.apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    // Unlike ask(), a non-200 status yields "" with no fallback text, matching the
                    // contract that callers silently ignore empty results.
                    if (resp.statusCode() != 200) return "";
                    // Parse errors are caught here, and transport failures are caught by
                    // exceptionally below, so the returned future does not complete exceptionally.
                    try {
                        JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                        JsonArray choices = root.has("choices") ? root.getAsJsonArray("choices") : null;
                        if (choices == null || choices.size() == 0) return "";
                        JsonObject message = choices.get(0).getAsJsonObject()
                                .getAsJsonObject("message");
                        if (message == null || !message.has("content")) return "";
                        String content = message.get("content").getAsString();
                        return content == null ? "" : content.trim();
                    } catch (Exception e) {
                        return "";
                    }
                })
                // 任何异常都返回空串，绝不影响执行
                .exceptionally(e -> "");
    }

    // ========== 自主决策 Agent：Function Calling ==========

    /**
     * 让大模型根据当前状态、目标与上一步反馈，输出"下一步动作"的 JSON。
     * 出错返回空串，由调用方静默忽略，绝不影响执行。
     */
    public CompletableFuture<String> askAction(String goal, String stateSummary,
                                               String feedback,
                                               List<JsonObject> decisionHistory) {
        // The URL is built the same way; the request uses a lower temperature and a tool list so
        // the model answers with one structured action.
        String base = entry.getBaseUrl();
        String model = entry.getModel();
        String url = base.endsWith("/")
                ? base + "chat/completions"
                : base + "/chat/completions";

        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        JsonArray messages = new JsonArray();

        // System prompt：角色 + 可用动作说明 + 输出格式要求
        JsonObject sys = new JsonObject();
        sys.addProperty("role", "system");
        // The resulting message order is: system prompt, caller's decision steps, optional
        // chat-context note, then the current goal/state/feedback turn.
        sys.addProperty("content", actionSystemPrompt());
        messages.add(sys);

        // The caller's decision-step list, separate from the chat history. Null is allowed and
        // means no prior steps.
        if (decisionHistory != null) {
            // The caller's JsonObjects are added as they are, so each must already be a valid chat
            // message with role and content (or tool-call) fields.
            decisionHistory.forEach(messages::add);
        }

        // 注入最近聊天上下文，帮助 AI 理解主人话里的指代
        String chatCtx = recentChatContext(8);
        if (!chatCtx.isEmpty()) {
            JsonObject ctx = new JsonObject();
            ctx.addProperty("role", "user");
            ctx.addProperty("content", "（这是你与主人最近的聊天记录，供理解指代使用：\n" + chatCtx + "）");
            messages.add(ctx);
        }

        // 当前决策：目标 + 状态 + 上一步反馈（驱动循环的关键）
        JsonObject user = new JsonObject();
        user.addProperty("role", "user");
        // A null goal, state or feedback is concatenated as the text "null" rather than failing.
        user.addProperty("content",
                "我的目标：" + goal + "\n当前状态：" + stateSummary
                        + "\n上一步反馈：" + feedback + "\n请认真思考后输出下一步动作。");
        messages.add(user);

        body.add("messages", messages);
        // With tool_choice "auto" the model may still answer in plain text, which is why the
        // content fallback further down exists.
        body.add("tools", actionTools());              // Function Calling：给齐全工具
        body.addProperty("tool_choice", "auto");
        body.addProperty("max_tokens", 400);
        // 0.3, lower than the chat calls, keeps action choices steadier across repeated decision
        // steps.
        body.addProperty("temperature", 0.3);

        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + entry.apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();

        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    if (resp.statusCode() != 200) {
                        // 把非 200 的 HTTP 状态 + 响应体记入调试日志，不向主人刷屏；
                        // 供决策为何失败时排查根因（如限流、模型名错、鉴权失败）。
                        String respBody = resp.body();
                        // 只取前 200 字符，避免过长响应体占用日志空间
                        String brief = respBody == null ? "" :
                                (respBody.length() > 200 ? respBody.substring(0, 200) : respBody);
                        // Failures are logged under the entry's name with the status and at most
                        // the first 200 characters of the body, then mapped to "".
                        AIDebugLog.warn(entry.name,
                                "LLM 决策请求失败 HTTP " + resp.statusCode()
                                        + " | " + brief);
                        return "";
                    }
                    // Parse failures here propagate to exceptionally and become "".
                    JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                    JsonArray choices = root.has("choices") ? root.getAsJsonArray("choices") : null;
                    if (choices == null || choices.size() == 0) return "";
                    JsonObject message = choices.get(0).getAsJsonObject()
                            .getAsJsonObject("message");
                    if (message == null) return "";

                    // 优先从原生 Function Calling 的 tool_calls 提取
                    if (message.has("tool_calls") && message.getAsJsonArray("tool_calls").size() > 0) {
                        JsonObject call = message.getAsJsonArray("tool_calls").get(0).getAsJsonObject();
                        // A tool call without a "function" object makes the next line throw, and
                        // exceptionally turns that into "".
                        JsonObject fn = call.getAsJsonObject("function");
                        String name = fn.has("name") ? fn.get("name").getAsString() : "";
                        String args = fn.has("arguments") ? fn.get("arguments").getAsString() : "";
                        // 把函数名注入参数，与基座统一协议
                        try {
                            // "arguments" arrives as a JSON string. Example: name "collect" with
                            // {"item":"oak_log","count":6} gives
                            // {"item":"oak_log","count":6,"action":"collect"}. An "action" key
                            // already in the arguments is overwritten by the tool name.
                            JsonObject argsJson = JsonParser.parseString(args).getAsJsonObject();
                            argsJson.addProperty("action", name);
                            return argsJson.toString();
                        } catch (Exception e) {
                            // Empty or malformed arguments still yield a usable action, e.g.
                            // {"action":"eat"}.
                            return "{\"action\":\"" + name + "\"}";
                        }
                    }

                    // 兜底：从 content 里提取 JSON 块（部分模型把参数写在文本里）
                    if (!message.has("content")) return "";
                    String content = message.get("content").getAsString();
                    if (content == null) return "";
                    // Takes the first '{' through the last '}'. Example: "好的 {\"action\":\"wait\"}
                    // 。" gives {"action":"wait"}. With no such pair, the whole trimmed text is
                    // returned and the caller must cope with non-JSON.
                    int first = content.indexOf('{');
                    int last = content.lastIndexOf('}');
                    return (first >= 0 && last > first) ? content.substring(first, last + 1).trim() : content.trim();
                })
                .exceptionally(e -> "");
    }

    /** Function Calling 的工具定义：openai 兼容格式，给齐全工具集 */
    private JsonArray actionTools() {
        // The array is rebuilt on every call. Its tool names must match those described in
        // actionSystemPrompt, and the caller must understand the parameter names declared here.
        JsonArray tools = new JsonArray();
        // Only x and z are required; y is optional, per its description.
        tools.add(fn("moveTo", "走到指定坐标", req("x", "z"),
                pr("x", "integer", "目标X坐标"),
                pr("y", "integer", "目标Y坐标(可省略,默认当前高度)"),
                pr("z", "integer", "目标Z坐标")));
        tools.add(fn("dig", "挖掘指定坐标的方块", req("x", "y", "z"),
                pr("x", "integer", "方块X坐标"), pr("y", "integer", "方块Y坐标"),
                pr("z", "integer", "方块Z坐标")));
        tools.add(fn("collect", "采集方块或拾取掉落物（如砍树用 oak_log、挖矿用 stone/coal_ore），AI 会自动走过去并持续采集，直到收集够 count 个或附近没有为止；采集过程由本地执行器自主推进，无需反复调用", req("item"),
                pr("item", "string", "目标物品/方块id，如 oak_log、stone、coal_ore"),
                pr("count", "integer", "需要采集的数量(1-64,可省略默认1)，大量采集时一次给足数量")));
        // The per-step shape exists only in the description text, since the schema declares steps
        // just as an array.
        tools.add(fn("planTasks", "把大目标一次性分解为多个有序子任务（如通关游戏/建小屋），AI 会按顺序逐个自动执行，每完成一个自动接续下一个，全程无需你逐个调用",
                req("steps"),
                pr("steps", "array", "子任务数组，每项形如 {\"action\":\"collect\",\"item\":\"oak_log\",\"count\":3} 或 {\"action\":\"craft\",\"item\":\"wooden_pickaxe\"}，动作取值: collect/craft/smelt/equip/dig/moveTo/place/sleep/portal/eat/attack/harvest/plant")));
        tools.add(fn("attack", "攻击附近的敌对生物或动物（打猎获取生肉，之后可 smelt 烤熟）", req("entity"),
                pr("entity", "string", "生物类型: zombie/skeleton/creeper/spider/blaze/enderman/dragon/monster/cow/pig/chicken/sheep/rabbit/animal")));
        // An empty required list leaves crop optional; the same holds for plant and openChest.
        tools.add(fn("harvest", "收割附近成熟的农作物（小麦/胡萝卜/马铃薯/甜菜根），AI 自动走过去并连续收割数株，收获作物与种子", req(),
                pr("crop", "string", "要收割的作物(可省略=任意成熟作物): wheat/carrot/potato/beetroot")));
        tools.add(fn("plant", "在附近耕地上种植农作物（需要先准备种子，如 wheat_seeds/carrot/potato/beetroot_seeds）", req(),
                pr("crop", "string", "要种的作物(可省略默认wheat): wheat/carrot/potato/beetroot")));
        tools.add(fn("equip", "把物品拿在手上或穿上护甲", req("item"),
                pr("item", "string", "物品id，如 wooden_pickaxe、stone_sword、iron_helmet")));
        tools.add(fn("craft", "在工作台合成物品", req("item"),
                pr("item", "string", "产物id（必须是准确的物品id！如 oak_planks、stick、crafting_table、wooden_pickaxe、stone_pickaxe、furnace；注意木棍是 stick 不是 sticks，木板是 oak_planks 不是 planks）"),
                pr("count", "integer", "合成数量(1-8,可省略默认1)")));
        tools.add(fn("smelt", "用熔炉熔炼物品", req("item"),
                pr("item", "string", "产物id，如 iron_ingot、cooked_beef、glass"),
                pr("count", "integer", "数量(1-8,可省略默认1)")));
        tools.add(fn("drop", "丢弃背包里的物品", req("item"),
                pr("item", "string", "要丢弃的物品id"),
                pr("count", "integer", "丢弃数量(1-64,可省略默认1)")));
        tools.add(fn("give", "把物品扔给主人（创建者）", req("item"),
                pr("item", "string", "要交给主人的物品id"),
                pr("count", "integer", "数量(1-64,可省略默认1)")));
        tools.add(fn("eat", "吃东西恢复饥饿", req()));
        tools.add(fn("sleep", "夜晚睡觉跳过时间", req()));
        tools.add(fn("openChest", "打开附近箱子：带 take 表示取出物品，不带表示把多余物资存入箱子", req(),
                pr("take", "string", "要取出的物品id(可省略,省略=存入)")));
        tools.add(fn("place", "在指定位置放置方块", req("x", "y", "z"),
                pr("x", "integer", "放置位置X"), pr("y", "integer", "放置位置Y"),
                pr("z", "integer", "放置位置Z"),
                pr("block", "string", "方块id，如 oak_planks、crafting_table、torch")));
        tools.add(fn("portal", "建造并激活下界传送门（自动收集黑曜石和打火石）", req()));
        tools.add(fn("follow", "回到主人身边跟随", req()));
        tools.add(fn("explore", "探索周围寻找资源", req()));
        tools.add(fn("chat", "在聊天中说一句话（向主人汇报进展）", req("text"),
                pr("text", "string", "要说的话")));
        tools.add(fn("wait", "原地等待一会儿", req()));
        tools.add(fn("finish", "目标已经完成，结束任务", req()));
        return tools;
    }

    /** 构造一个 tool 定义 */
    private static JsonObject fn(String name, String desc, JsonArray required, JsonObject... props) {
        // Wraps the definition in {"type":"function","function":{name, description, parameters}}.
        // Properties are keyed by each descriptor's own "name", which also stays inside the
        // descriptor. A repeated name replaces the earlier one, and no props give an empty
        // properties object.
        JsonObject fn = new JsonObject();
        fn.addProperty("name", name);
        fn.addProperty("description", desc);
        JsonObject parameters = new JsonObject();
        parameters.addProperty("type", "object");
        JsonObject properties = new JsonObject();
        for (JsonObject p : props) properties.add(p.get("name").getAsString(), p);
        parameters.add("properties", properties);
        parameters.add("required", required);
        fn.add("parameters", parameters);
        JsonObject tool = new JsonObject();
        tool.addProperty("type", "function");
        tool.add("function", fn);
        return tool;
    }

    /**
     * Preserves argument order; no names gives an empty array, meaning no parameter is required.
     */
    private static JsonArray req(String... names) {
        JsonArray a = new JsonArray();
        for (String n : names) a.add(n);
        return a;
    }

    /**
     * The "name" field is what fn() uses as the property key.
     */
    private static JsonObject pr(String name, String type, String desc) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("type", type);
        p.addProperty("description", desc);
        return p;
    }

    /** 自主决策 Agent 的 system prompt：高层规划器，输出子目标 + 参数 */
    private String actionSystemPrompt() {
        // Rebuilt on every decision call with entry.name inserted. The action list and item-id
        // rules in this text must stay in step with actionTools, or the model is told about
        // actions it cannot call.
        return "你是 Minecraft 中 AI 玩家 " + entry.name + " 的自主游玩决策大脑（高层规划器）。"
            + "你持续接收一个目标、紧凑环境状态（位置/维度/生命/饥饿/库存/附近关键资源与威胁）"
            + "和上一步动作的反馈。你要像经验丰富的真人玩家一样认真思考、规划，"
            + "并通过工具调用输出子目标；不要输出任何其他文字。\n\n"
            + "## 架构原则（必须遵守）\n"
            + "1. 低层执行器会在后台以 60tick/秒 连续执行你设定的动作（移动/采集/战斗），自动处理避障、寻路、工具选择。"
            + "2. 你只负责**设定子目标与参数**，不要频繁重复调用同一个动作：collect 一次给足 count，让执行器一次挖够；不要每挖一块就问一次，那会打断执行器。\n"
            + "3. 大目标（通关/建小屋/复杂链条）优先用 planTasks 一次性分解为多个有序子任务，执行器会按顺序逐个自动完成。\n"
            + "4. 当执行器反馈子目标失败时，分析原因并更换策略，绝不连续重复同一个失败动作超过 3 次。\n"
            + "5. 如果目标只是主人的询问或闲聊（没有具体要做的事），用 chat 回应后**立即用 finish 结束**，不要继续执行与目标无关的旧行动；主人下达了新的具体任务时，就围绕新任务行动。\n\n"
            + "## 可用动作（Function Calling）\n"
            + "1. collect(item, count) 持续采集，直到收集够 count 个或附近没有为止（自动走过去、自动换工具）\n"
            + "2. craft(item, count) 合成（crafting_table/oak_planks/stick/wooden_pickaxe/stone_pickaxe/furnace 等）；工作台合成有本地兜底，材料充足一定能成功，失败即缺材料，先去采集\n"
            + "3. smelt(item, count) 熔炼（iron_ingot/cooked_beef/glass，自动找熔炉或先合成）\n"
            + "4. dig(x,y,z) 挖掘指定坐标方块\n"
            + "5. moveTo(x,y,z) 导航到坐标（自动绕行/跳跃/深坑自救）\n"
            + "6. place(x,y,z,block) 放置方块（自动找空位）\n"
            + "7. attack(entity) 攻击最近的敌对生物或动物（打猎获得生肉，cow/pig/chicken/sheep/animal）\n"
            + "8. harvest(crop) 收割附近成熟作物 / plant(crop) 在耕地上种植（wheat/carrot/potato/beetroot，无耕地会自动用锄头开垦）\n"
            + "9. eat() 吃东西 / sleep() 睡觉 / portal() 建下界传送门 / explore() 探索\n"
            + "10. openChest(take?) 箱子存取 / drop(item,count) 丢弃 / give(item,count) 交给主人\n"
            + "11. equip(item) 装备 / follow() 回主人身边 / chat(text) 说话 / wait() 等待 / finish() 任务完成\n"
            + "12. planTasks(steps) 大目标分解为多个子任务一次规划\n"
            + "## 生存与资源攻略（像老玩家一样想）\n"
            + "- 物品id必须用准确的英文id（木棍是 stick，木板是 oak_planks，圆石是 cobblestone，生牛排是 raw_beef 等），不要用中文或俗称！\n"
            + "- 开局：砍树 collect oak_log 6 → 合成工作台 craft crafting_table → 合成木板 craft oak_planks → 合成木棍 craft stick → 木镐 craft wooden_pickaxe → 挖石头 collect stone 8 → 石镐 craft stone_pickaxe → 挖铁/煤\n"
            + "- 饥饿值低于10：优先吃食物(eat)；没有食物就先打猎 attack(cow/pig/chicken) 拿生肉，再 smelt(cooked_beef/cooked_porkchop/cooked_chicken) 烤熟\n"
            + "- 种地流程：craft wooden_hoe 做锄头 → plant(wheat) 会自动开垦耕地并播种 → 等待作物成熟 → harvest(wheat) 收割（收获小麦和种子，可循环）\n"
            + "- 生命低于8：本地执行器会自动逃跑，你不用管\n"
            + "- 夜晚：睡觉(sleep)跳过，没有床就建临时庇护所\n"
            + "- 去下界：collect obsidian 14 + 合成打火石 flint_and_steel，然后 portal 自动建造传送门\n"
            + "- 去末地：找到末地传送门（需要末影珍珠和烈焰粉），击败末影龙后通关\n"
            + "- 背包管理：背包快满时把没用的石头/泥土 drop 或存入箱子 openChest\n"
            + "- 与主人互动：主人要物品时用 give 扔给他，主人给的东西要捡起来\n\n"
            + "## 决策流程\n"
            + "1. 先看当前状态：自己在哪、有什么、附近有什么、上一步结果如何\n"
            + "2. 思考完成目标还缺什么前置条件（要砍树先到树旁，要合成先有材料），把链条用 planTasks 拆好\n"
            + "3. 上一步失败时：分析原因，换一种做法，绝不重复同样的失败动作；合成失败=缺材料，先去做材料；放置失败=位置不对，换坐标\n"
            + "4. 输出一个工具调用。";
    }

    /**
     * Built fresh for each ask(), so the name and creator in the prompt come from the entry at
     * that moment.
     */
    private JsonObject systemMsg() {
        JsonObject m = new JsonObject();
        m.addProperty("role", "system");
        m.addProperty("content",
                "你是 Minecraft 服务器中的一名 AI 玩家，名字叫 " + entry.name + "。"
                + "你由玩家 " + entry.creatorName + " 创建，他是你的主人，只有他给你下达的行动指令你才必须执行。"
                + "你能看到服务器聊天里所有人的发言。"
                + "请用简短、自然、有趣的聊天语气回复（一般不超过 30 个字），不要使用 Markdown 格式，不要自称 AI。");
        return m;
    }

    private JsonObject userMsg(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("role", "user");
        m.addProperty("content", text);
        return m;
    }
}
