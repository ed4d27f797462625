// Stand-in for Minecraft's CommandManager (class_2170): the server's Brigadier dispatcher, running
// lines for a source, and the few vanilla commands used to set a scene.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.server.MinecraftServer;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server;

    public enum class_5364 { DEDICATED }

    public class_2170(MinecraftServer server) {
        this.server = server;
        registerVanilla();
    }

    public CommandDispatcher<class_2168> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** executeWithPrefix: runs a line (with or without '/'); errors go back to the source. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendError(e.getMessage());
        } catch (RuntimeException e) {
            source.sendError("命令执行出错: " + e);
        }
    }

    // ---- vanilla scene commands: each takes the rest of the line as space-separated words ----

    private void vanilla(String name, BiFunction<class_2168, String[], String> body) {
        dispatcher.register(method_9247(name).requires(class_2168::isOperator)
                .then(method_9244("args", StringArgumentType.greedyString()).executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    String reply = body.apply(src, StringArgumentType.getString(ctx, "args").trim().split("\\s+"));
                    src.method_9226(() -> class_2561.method_43470(reply), false);
                    return 1;
                })));
    }

    private void registerVanilla() {
        vanilla("setblock", (src, a) -> {
            class_2338 p = pos(src, a, 0);
            class_2680 state = state(a[3]);
            world(src).setBlockState(p, state);
            return "已放置 " + a[3] + " 于 " + p;
        });
        vanilla("fill", (src, a) -> {
            class_2338 p1 = pos(src, a, 0), p2 = pos(src, a, 3);
            class_2680 state = state(a[6]);
            int n = 0;
            // No volume limit is applied, unlike vanilla fill, which refuses regions above 32768
            // blocks by default.
            for (int x = Math.min(p1.method_10263(), p2.method_10263()); x <= Math.max(p1.method_10263(), p2.method_10263()); x++)
                for (int y = Math.min(p1.method_10264(), p2.method_10264()); y <= Math.max(p1.method_10264(), p2.method_10264()); y++)
                    for (int z = Math.min(p1.method_10260(), p2.method_10260()); z <= Math.max(p1.method_10260(), p2.method_10260()); z++) {
                        world(src).setBlockState(new class_2338(x, y, z), state);
                        n++;
                    }
            return "已填充 " + n + " 个方块";
        });
        vanilla("summon", (src, a) -> {
            class_2338 p = a.length >= 4 ? pos(src, a, 1) : blockOf(src);
            class_1297 mob = Mobs.create(a[0], world(src));
            if (mob == null) throw new IllegalArgumentException("未知实体: " + a[0]);
            // A fractional coordinate is floored and recentred: 5.2 becomes 5.5, where vanilla
            // summon keeps 5.2.
            mob.setPos(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
            world(src).addEntity(mob);
            return "已生成 " + a[0] + " 于 " + p;
        });
        vanilla("give", (src, a) -> {
            // Only an exact online player name is accepted; vanilla takes selectors such as @a,
            // which here end in the player-not-found error.
            class_3222 p = player(a[0]);
            class_1792 item = item(a[1]);
            int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
            p.method_31548().method_7398(new class_1799(item, count));
            return "已给予 " + p.method_7334().name() + " " + count + " 个 " + a[1];
        });
        vanilla("clear", (src, a) -> {
            class_3222 p = player(a[0]);
            p.method_31548().clear();
            return "已清空 " + p.method_7334().name() + " 的物品栏";
        });
        vanilla("time", (src, a) -> {
            // Only the last word is read, so time add 100 sets the time to 100 instead of adding
            // as vanilla does.
            long t = switch (a[a.length - 1]) {
                case "day" -> 1000;
                case "night" -> 13000;
                default -> Long.parseLong(a[a.length - 1]);
            };
            for (class_3218 w : server.getWorlds()) w.setTimeOfDay(t);
            return "时间已设为 " + t;
        });
        vanilla("damage", (src, a) -> {
            float amount = Float.parseFloat(a[1]);
            List<class_1297> targets = targets(src, a[0]);
            for (class_1297 e : targets) if (e instanceof class_1309 l) l.damage(amount);
            return "已对 " + targets.size() + " 个实体造成 " + amount + " 点伤害";
        });
        vanilla("kill", (src, a) -> {
            List<class_1297> targets = targets(src, a[0]);
            for (class_1297 e : targets) {
                if (e instanceof class_1309 l) l.damage(Float.MAX_VALUE);
                else e.method_31745(class_1297.class_5529.field_26998);
            }
            return "已清除 " + targets.size() + " 个实体";
        });
        vanilla("tp", (src, a) -> {
            class_3222 p = player(a[0]);
            if (a.length == 2) {
                class_3222 to = player(a[1]);
                p.method_48105(to.method_51469(), to.method_23317(), to.method_23318(), to.method_23321(), java.util.Set.of(), p.method_36454(), 0, false);
            } else {
                class_3218 w = a.length > 4 ? server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(a[4]))) : p.method_51469();
                // Pitch is set to 0 here, while vanilla tp to coordinates keeps the player's
                // facing.
                p.method_48105(w, coord(src, a[1], 0), coord(src, a[2], 1), coord(src, a[3], 2), java.util.Set.of(), p.method_36454(), 0, false);
            }
            return "已传送 " + p.method_7334().name() + " 到 " + p.method_73189();
        });
        vanilla("food", (src, a) -> {
            class_3222 p = player(a[0]);
            p.method_7344().setFoodLevel(Integer.parseInt(a[1]));
            return p.method_7334().name() + " 的饥饿值已设为 " + a[1];
        });
        vanilla("info", (src, a) -> describe(player(a[0])));
    }

    public static String describe(class_3222 p) {
        StringBuilder inv = new StringBuilder();
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (!s.method_7960()) inv.append(' ').append(i).append(':').append(itemId(s)).append('x').append(s.method_7947());
        }
        return String.format("%s 位置 %.1f %.1f %.1f 世界 %s 生命 %.1f 饥饿 %d 手持 %s 物品栏%s",
                p.method_7334().name(), p.method_23317(), p.method_23318(), p.method_23321(),
                p.method_51469().method_27983().method_29177().method_12832(), p.method_6032(),
                p.method_7344().method_7586(), p.method_6047().method_7960() ? "空" : itemId(p.method_6047()),
                inv.length() == 0 ? " 空" : inv.toString())
                + p.method_7334().properties().get("textures").stream()
                        .map(t -> " 皮肤 " + new String(java.util.Base64.getDecoder().decode(t.value()), java.nio.charset.StandardCharsets.UTF_8))
                        .findFirst().orElse("");
    }

    private static String itemId(class_1799 s) { return class_7923.field_41178.method_10221(s.method_7909()).method_12832(); }

    private class_3218 world(class_2168 src) {
        return src.method_43737() ? playerOf(src).method_51469() : server.method_30002();
    }

    private static class_3222 playerOf(class_2168 src) {
        try {
            return src.method_9207();
        } catch (CommandSyntaxException e) {
            return null;
        }
    }

    private class_2338 blockOf(class_2168 src) {
        class_3222 p = playerOf(src);
        return p == null ? new class_2338(0, class_1937.SURFACE_Y + 1, 0) : p.method_24515();
    }

    /** A coordinate word; "~" and "~n" are relative to the player running the command. */
    private double coord(class_2168 src, String word, int axis) {
        if (!word.startsWith("~")) return Double.parseDouble(word);
        class_3222 p = playerOf(src);
        // Relative words start from the player's block coordinates, not the exact position vanilla
        // uses, so tp ~ ~ ~ from x 10.7 lands at 10, not 10.7.
        double base = p == null ? 0 : axis == 0 ? p.method_31477() : axis == 1 ? p.method_31478() : p.method_31479();
        return base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0);
    }

    private class_2338 pos(class_2168 src, String[] a, int from) {
        return class_2338.ofFloored(coord(src, a[from], 0), coord(src, a[from + 1], 1), coord(src, a[from + 2], 2));
    }

    private class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("找不到玩家 " + name);
        return p;
    }

    /** A player name, or an entity type id meaning every such entity in the source's world. */
    private List<class_1297> targets(class_2168 src, String word) {
        class_3222 p = server.method_3760().method_14566(word);
        if (p != null) return List.of(p);
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : world(src).getEntities()) if (e.method_5864().id().equals(word)) out.add(e);
        return out;
    }

    /** "wheat" or "wheat[age=7]". */
    private static class_2680 state(String word) {
        String id = word.replaceFirst("\\[.*$", "");
        Optional<class_6880<class_2248>> block = class_7923.field_41175.method_10223(class_2960.method_60654(id));
        if (block.isEmpty()) throw new IllegalArgumentException("未知方块: " + id);
        class_2680 state = block.get().comp_349().getDefaultState();
        // Only an age property is read; any other bracketed property is dropped silently, where
        // vanilla rejects unknown ones.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("age=(\\d+)").matcher(word);
        return m.find() ? state.withAge(Integer.parseInt(m.group(1))) : state;
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_60654(id)).map(class_6880::comp_349)
                .orElseThrow(() -> new IllegalArgumentException("未知物品: " + id));
    }
}
