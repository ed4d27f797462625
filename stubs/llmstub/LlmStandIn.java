// Stand-in for an OpenAI-compatible chat completions endpoint (POST <baseUrl>/chat/completions),
// the LLM service the mod's LLMClient talks to. Loopback only; every answer is computed from the
// request: tool calls from the goal/feedback in the last user message, short Chinese text otherwise.
package llmstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LlmStandIn {
    private static final Gson GSON = new Gson();
    private static final Pattern NUMBER = Pattern.compile("^[-+]?\\d+(\\.\\d+)?");
    private final HttpServer server;
    private final String key;
    private final AtomicLong ids = new AtomicLong();

    private LlmStandIn(HttpServer server, String key) {
        this.server = server;
        this.key = key == null || key.isEmpty() ? null : key;
    }

    /** {@code <port> [key]}: serves on 127.0.0.1 until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java llmstub.LlmStandIn <port> [key]");
            System.exit(2);
        }
        LlmStandIn s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("LLM stand-in listening on http://127.0.0.1:" + s.port() + "/v1/chat/completions");
    }

    /** Starts on 127.0.0.1:port (0 = any free port). Without a key any non-empty Bearer key is accepted. */
    public static LlmStandIn start(int port, String key) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LlmStandIn s = new LlmStandIn(http, key);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject body;
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String given = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        JsonObject req = parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!path.equals("/v1/chat/completions") && !path.equals("/chat/completions")) {
            status = 404;
            body = error("Unknown request URL: " + ex.getRequestMethod() + " " + path, "unknown_url");
        } else if (!ex.getRequestMethod().equals("POST")) {
            status = 405;
            body = error("Method not allowed; use POST.", null);
        } else if (given.isEmpty() || (key != null && !key.equals(given))) {
            status = 401;
            body = error(given.isEmpty() ? "You didn't provide an API key." : "Incorrect API key provided.",
                    "invalid_api_key");
        } else if (req == null || !req.has("messages") || !req.get("messages").isJsonArray()) {
            status = 400;
            body = error("We could not parse the JSON body of your request.", null);
        } else {
            try {
                body = answer(req);
            } catch (RuntimeException e) {
                status = 400;
                body = error("Invalid request: " + e, null);
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Strict parse of the whole body; null unless it is exactly one JSON object. */
    private static JsonObject parseObject(String body) {
        try {
            JsonReader r = new JsonReader(new StringReader(body));
            r.setStrictness(Strictness.STRICT);
            JsonElement e = GSON.getAdapter(JsonElement.class).read(r);
            return e.isJsonObject() && r.peek() == JsonToken.END_DOCUMENT ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject answer(JsonObject req) {
        String system = "", lastUser = "";
        for (JsonElement m : req.getAsJsonArray("messages")) {
            if (!m.isJsonObject()) continue;
            String role = str(m.getAsJsonObject(), "role"), content = str(m.getAsJsonObject(), "content");
            if (role.equals("system") && system.isEmpty()) system = content;
            if (role.equals("user")) lastUser = content;
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        // Options such as stream, n and tool_choice are ignored: any non-empty tools array forces
        // exactly one tool call in a single JSON reply, while OpenAI can stream events, return n
        // choices, answer in text, or skip tools when tool_choice is none.
        boolean tools = req.has("tools") && req.get("tools").isJsonArray() && req.getAsJsonArray("tools").size() > 0;
        if (tools) {
            message.add("content", JsonNull.INSTANCE);
            JsonArray calls = new JsonArray();
            calls.add(decide(req.getAsJsonArray("tools"), lastUser));
            message.add("tool_calls", calls);
        } else {
            message.addProperty("content", reply(system, lastUser));
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", tools ? "tool_calls" : "stop");
        // No usage object with token counts is added, although OpenAI includes one in non-streamed
        // chat completions.
        JsonObject root = new JsonObject();
        root.addProperty("id", "chatcmpl-standin-" + ids.incrementAndGet());
        root.addProperty("object", "chat.completion");
        root.addProperty("created", System.currentTimeMillis() / 1000);
        root.addProperty("model", str(req, "model"));
        root.add("choices", new JsonArray());
        root.getAsJsonArray("choices").add(choice);
        return root;
    }

    /** Plain replies: the one-sentence task reply (goal from the system prompt) or an echo of the last user line. */
    private static String reply(String system, String lastUser) {
        String goal = between(system, "刚给你下达了任务：", "。请用一句");
        if (goal != null) return "好的主人，这就去办：" + goal.trim();
        // Chat lines are recorded as "（主人）说：<text>" or "（玩家<name>）说：<text>".
        String text = (lastUser.contains("说：") ? lastUser.substring(lastUser.indexOf("说：") + 2) : lastUser).trim();
        if (text.length() > 30) text = text.substring(0, 30) + "…";
        return text.isEmpty() ? "嗯，我在听。" : "收到：" + text;
    }

    /** One tool call from "我的目标：<goal>\n当前状态：...\n上一步反馈：<feedback>\n请认真思考后输出下一步动作。". */
    private JsonObject decide(JsonArray tools, String lastUser) {
        String goal = between(lastUser, "我的目标：", "\n当前状态：");
        if (goal == null) goal = lastUser;
        int f = lastUser.lastIndexOf("上一步反馈：");
        String feedback = f < 0 ? "" : lastUser.substring(f + "上一步反馈：".length());
        if (feedback.contains("\n请认真思考")) feedback = feedback.substring(0, feedback.indexOf("\n请认真思考"));
        feedback = feedback.trim();
        String name;
        JsonObject args = new JsonObject();
        if (feedback.startsWith("成功")) {
            name = "finish";
        } else if (feedback.startsWith("失败")) {
            name = "chat";
            args.addProperty("text", feedback);
        } else {
            Map<String, JsonObject> schemas = new LinkedHashMap<>();
            for (JsonElement t : tools) {
                JsonObject fn = t.getAsJsonObject().getAsJsonObject("function");
                if (fn != null) schemas.put(str(fn, "name"), fn.getAsJsonObject("parameters"));
            }
            List<String> names = new ArrayList<>(schemas.keySet());
            int[] found = findTool(goal, names);
            if (found == null) {
                name = "chat";
                args.addProperty("text", "我不太明白这个目标：" + goal.trim());
            } else {
                name = names.get(found[0]);
                args = buildArgs(schemas.get(name), goal.substring(found[1]), schemas);
            }
        }
        JsonObject fn = new JsonObject();
        fn.addProperty("name", name);
        fn.addProperty("arguments", args.toString());
        JsonObject call = new JsonObject();
        call.addProperty("id", "call_standin_" + ids.incrementAndGet());
        call.addProperty("type", "function");
        call.add("function", fn);
        return call;
    }

    /** The tool name occurring earliest in text as a whole word: {index in names, end offset}, or null. */
    private static int[] findTool(String text, List<String> names) {
        int[] best = null;
        int bestStart = Integer.MAX_VALUE;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).isEmpty()) continue;
            Matcher m = Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(names.get(i)) + "(?![A-Za-z0-9_])").matcher(text);
            if (m.find() && m.start() < bestStart) {
                bestStart = m.start();
                best = new int[]{i, m.end()};
            }
        }
        return best;
    }

    /**
     * The words after the tool name fill its properties in schema order, typed by "type"; a word
     * that does not fit (or a missing one) leaves the argument out. An array takes all remaining
     * text split on ';', each part becoming {"action":<tool>, ...args} when it starts with a tool name.
     */
    private static JsonObject buildArgs(JsonObject params, String rest, Map<String, JsonObject> schemas) {
        JsonObject args = new JsonObject();
        if (params == null || !params.has("properties")) return args;
        List<String> words = new ArrayList<>(List.of(rest.trim().split("\\s+")));
        words.removeIf(String::isEmpty);
        for (Map.Entry<String, JsonElement> p : params.getAsJsonObject("properties").entrySet()) {
            if (words.isEmpty()) break;
            String type = str(p.getValue().getAsJsonObject(), "type");
            if (type.equals("array")) {
                JsonArray items = new JsonArray();
                for (String part : String.join(" ", words).split("[;；]")) {
                    String step = part.trim(), tool = step.split("\\s+")[0];
                    if (step.isEmpty()) continue;
                    if (!schemas.containsKey(tool)) { items.add(step); continue; }
                    JsonObject obj = new JsonObject();
                    obj.addProperty("action", tool);
                    buildArgs(schemas.get(tool), step.substring(tool.length()), schemas).entrySet()
                            .forEach(e -> obj.add(e.getKey(), e.getValue()));
                    items.add(obj);
                }
                args.add(p.getKey(), items);
                break;
            }
            String w = words.remove(0).replaceAll("^[,，。！？!?;；]+|[,，。！？!?;；]+$", "");
            Matcher num = NUMBER.matcher(w);
            switch (type) {
                case "integer" -> {
                    if (num.find() && num.group(1) == null) args.addProperty(p.getKey(), Long.parseLong(num.group().replace("+", "")));
                }
                case "number" -> { if (num.find()) args.addProperty(p.getKey(), Double.parseDouble(num.group())); }
                case "boolean" -> {
                    if (w.equalsIgnoreCase("true") || w.equals("是")) args.addProperty(p.getKey(), true);
                    else if (w.equalsIgnoreCase("false") || w.equals("否")) args.addProperty(p.getKey(), false);
                }
                default -> { if (!w.isEmpty()) args.addProperty(p.getKey(), w); }
            }
        }
        return args;
    }

    private static String between(String s, String start, String end) {
        int a = s.indexOf(start);
        if (a < 0) return null;
        int b = s.indexOf(end, a + start.length());
        return b < 0 ? null : s.substring(a + start.length(), b);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static JsonObject error(String message, String code) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("type", "invalid_request_error");
        e.add("param", JsonNull.INSTANCE);
        e.add("code", code == null ? JsonNull.INSTANCE : GSON.toJsonTree(code));
        JsonObject root = new JsonObject();
        root.add("error", e);
        return root;
    }
}
