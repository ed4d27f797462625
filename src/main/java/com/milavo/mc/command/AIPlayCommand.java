/*
 * Registers a chat command tree whose subcommands create, remove, spawn, despawn and list
 * configured AI players, toggle an operator-only gate, reload configuration and open a management
 * menu. Handlers read or change the shared object returned by AIPlayConfig.get(), and persist
 * changes with AIPlayConfig.save(). Joining and leaving the server are handed to AIPlayerManager.
 * Results reach the caller only as messages sent through feedback. After several actions, a hint
 * about the ui subcommand is added when method_43737 is true. Handlers return 0 only when create
 * or spawn rejects their input; every other outcome, including not-found cases, returns 1.
 */
package com.milavo.mc.command;

import com.milavo.mc.AIPlayMod;
import com.milavo.mc.chat.ChatUiManager;
import com.milavo.mc.config.AIConfigEntry;
import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.player.AIPlayerManager;
import com.mojang.authlib.properties.Property;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.minecraft.class_11560;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/**
 * 命令 /aiplayminecraft
 * <p>
 * - create 的皮肤参数用 SuggestionProvider 枚举 skins 目录提供补全。
 * - 另提供 /aiplayminecraft ui 打开管理界面。
 */
public final class AIPlayCommand {

    /**
     * Full-string match of 3 to 16 ASCII letters, digits or underscores. cmdCreate also rejects a
     * leading digit, so "bot_7" passes while "7bot" and "ab" fail.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{3,16}$");

    /**
     * Ignores the command context and rebuilds the skin list on every completion request, so newly
     * added files appear without a reload.
     */
    private static final SuggestionProvider<class_2168> SKIN_SUGGESTIONS =
            (ctx, builder) -> suggestSkins(builder);

    private AIPlayCommand() {}

    /**
     * The root requirement reads opOnly from the current config each time it is checked. A change
     * made by cmdOp therefore takes effect without registering again. The op branch has its own
     * isOp requirement, so a non-operator cannot change the gate even when opOnly is false.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 buildContext,
                                class_2170.class_5364 selection) {
        // Every argument uses StringArgumentType.word(), so each value is one unquoted token.
        // create nests name, skin and key so cmdCreate runs only when all three are given. Only
        // the skin argument offers suggestions.
        dispatcher.register(
            class_2170.<class_2168>method_9247("aiplayminecraft")
                .requires(source -> !AIPlayConfig.get().opOnly || isOp(source))
                // 帮助、列表、重载与权限设置
                .then(class_2170.<class_2168>method_9247("help").executes(AIPlayCommand::cmdHelp))
                .then(class_2170.<class_2168>method_9247("list").executes(AIPlayCommand::cmdList))
                .then(class_2170.<class_2168>method_9247("reload").executes(AIPlayCommand::cmdReload))
                .then(class_2170.<class_2168>method_9247("op")
                    .requires(AIPlayCommand::isOp)
                    .then(class_2170.<Boolean>method_9244("value", BoolArgumentType.bool())
                        .executes(AIPlayCommand::cmdOp)))
                // AI 管理操作
                .then(class_2170.<class_2168>method_9247("create")
                    .then(class_2170.<String>method_9244("\u540d\u79f0", StringArgumentType.word())
                        .then(class_2170.<String>method_9244("\u76ae\u80a4\u6587\u4ef6", StringArgumentType.word())
                            .suggests(SKIN_SUGGESTIONS)
                            .then(class_2170.<String>method_9244("APIKey", StringArgumentType.word())
                                .executes(AIPlayCommand::cmdCreate)))))
                .then(class_2170.<class_2168>method_9247("remove")
                    .then(class_2170.<String>method_9244("\u540d\u79f0", StringArgumentType.word())
                        .executes(AIPlayCommand::cmdRemove)))
                .then(class_2170.<class_2168>method_9247("spawn")
                    .then(class_2170.<String>method_9244("\u540d\u79f0", StringArgumentType.word())
                        .executes(AIPlayCommand::cmdSpawn)))
                .then(class_2170.<class_2168>method_9247("despawn")
                    .then(class_2170.<String>method_9244("\u540d\u79f0", StringArgumentType.word())
                        .executes(AIPlayCommand::cmdDespawn)))
                .then(class_2170.<class_2168>method_9247("ui").executes(AIPlayCommand::cmdUi))
        );
    }

    // ------------------------------------------------------------------ help / ui / list

    private static int cmdHelp(CommandContext<class_2168> ctx) {
        feedback(ctx, "\u00a7e\u00a7l=== AIPlay Minecraft \u5e2e\u52a9 ===\u00a7r");
        feedback(ctx, "\u00a7a/aiplayminecraft ui\u00a7r \u6253\u5f00\u7ba1\u7406\u754c\u9762\uff08\u5ba2\u6237\u7aef\u4e3a\u56fe\u5f62\u754c\u9762\uff0c\u7eaf\u670d\u52a1\u7aef\u4e3a\u804a\u5929\u83dc\u5355\uff09");
        feedback(ctx, "\u00a7a/aiplayminecraft create <\u540d\u79f0> <\u76ae\u80a4\u6587\u4ef6|no> <APIKey>\u00a7r \u521b\u5efaAI\u73a9\u5bb6\uff08\u76ae\u80a4\u6587\u4ef6\u653e "
                + "\u6e38\u620f\u6839\u76ee\u5f55/aiplay/skins/ \u4e0b\uff0c\u586b no \u4f7f\u7528\u4f60\u81ea\u5df1\u7684\u76ae\u80a4\uff09");
        feedback(ctx, "\u00a7a/aiplayminecraft remove <\u540d\u79f0>\u00a7r \u5220\u9664AI\u73a9\u5bb6");
        feedback(ctx, "\u00a7a/aiplayminecraft spawn <\u540d\u79f0>\u00a7r \u8ba9AI\u73a9\u5bb6\u52a0\u5165\u670d\u52a1\u5668");
        feedback(ctx, "\u00a7a/aiplayminecraft despawn <\u540d\u79f0>\u00a7r \u8ba9AI\u73a9\u5bb6\u79bb\u5f00\u670d\u52a1\u5668");
        feedback(ctx, "\u00a7a/aiplayminecraft list\u00a7r \u67e5\u770b\u6240\u6709AI\u73a9\u5bb6");
        feedback(ctx, "\u00a7a/aiplayminecraft op <true|false>\u00a7r \u8bbe\u7f6e\u4ec5OP\u53ef\u4f7f\u7528\uff08\u9700OP\u6743\u9650\uff09");
        feedback(ctx, "\u00a7a/aiplayminecraft reload\u00a7r \u91cd\u8f7d\u914d\u7f6e");
        feedback(ctx, "\u00a77\u63d0\u793a\uff1a\u521b\u5efa\u8005\u53ef\u5728\u804a\u5929\u4e2d\u5bf9\u5176AI\u4e0b\u8fbe\u6307\u4ee4\uff0c\u4f8b\u5982\u201c\u8fc7\u6765/\u8ddf\u6211\u6765\u201d"
                + "\u8ba9AI\u8ddf\u968f\uff0c\u201c\u505c\u4e0b/\u539f\u5730\u5f85\u547d\u201d\u8ba9AI\u505c\u4e0b\u3002");
        return 1;
    }

    /** 为执行命令的玩家打开管理菜单。 */
    private static int cmdUi(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // method_9207 may throw CommandSyntaxException. cmdUi lets it propagate to the dispatcher,
        // so no menu opens and no feedback is sent.
        class_3222 player = ctx.getSource().method_9207();
        ChatUiManager.open(player);
        feedback(ctx, "\u00a7a\u5df2\u6253\u5f00\u7ba1\u7406\u83dc\u5355\uff0c\u8bf7\u5728\u804a\u5929\u6846\u6309\u63d0\u793a\u64cd\u4f5c\u3002");
        return 1;
    }

    private static int cmdList(CommandContext<class_2168> ctx) {
        AIPlayConfig cfg = AIPlayConfig.get();
        // An empty list is not an error: it prints a prompt and returns 1.
        if (cfg.ais.isEmpty()) {
            feedback(ctx, "\u00a7e\u8fd8\u6ca1\u6709\u521b\u5efa\u4efb\u4f55AI\u73a9\u5bb6\u3002\u00a77"
                    + "\u5148\u6267\u884c /aiplayminecraft create <\u540d\u79f0> <\u76ae\u80a4\u6587\u4ef6> <APIKey>");
            return 1;
        }
        feedback(ctx, "\u00a7e\u00a7l\u5f53\u524dAI\u73a9\u5bb6\u5217\u8868\uff1a\u00a7r");
        for (AIConfigEntry ai : cfg.ais) {
            // Online state is asked of AIPlayerManager for each entry by name and is not stored in
            // the config. An empty skinFile, set by the no/none path of create, is shown with a
            // placeholder label.
            boolean online = AIPlayerManager.isSpawned(ai.name);
            feedback(ctx, String.format(" \u00a7b%s\u00a7r \u76ae\u80a4:%s \u521b\u5efa\u8005:%s %s",
                    ai.name, ai.skinFile.isEmpty() ? "(\u9ed8\u8ba4)" : ai.skinFile, ai.creatorName,
                    online ? "\u00a7a[\u5728\u7ebf]" : "\u00a77[\u79bb\u7ebf]"));
        }
        return 1;
    }

    private static int cmdReload(CommandContext<class_2168> ctx) {
        try {
            // Only RuntimeException is caught. The exception message is echoed, and the command
            // still returns 1 and shows the hint.
            AIPlayConfig.reload();
            feedback(ctx, "\u00a7a\u914d\u7f6e\u5df2\u4ece\u78c1\u76d8\u91cd\u8f7d\u3002");
        } catch (RuntimeException e) {
            feedback(ctx, "\u00a7c\u914d\u7f6e\u91cd\u8f7d\u5931\u8d25: " + e.getMessage() + "\uff08\u4fdd\u7559\u5f53\u524d\u914d\u7f6e\uff09");
        }
        feedbackUiHint(ctx);
        return 1;
    }

    private static int cmdOp(CommandContext<class_2168> ctx) {
        boolean value = BoolArgumentType.getBool(ctx, "value");
        // Sets the gate on the live config before saving. The root requirement in register sees
        // the new value at its next check.
        AIPlayConfig.get().opOnly = value;
        AIPlayConfig.save();
        feedback(ctx, value
                ? "\u00a7a\u5df2\u5f00\u542f\uff1a\u4ec5OP\u73a9\u5bb6\u53ef\u4f7f\u7528 /aiplayminecraft \u547d\u4ee4\u3002"
                : "\u00a7a\u5df2\u5173\u95ed\uff1a\u6240\u6709\u73a9\u5bb6\u5747\u53ef\u4f7f\u7528 /aiplayminecraft \u547d\u4ee4\u3002");
        AIPlayMod.log("\u5df2\u5c06 /aiplayminecraft \u7684\u4ec5OP\u6a21\u5f0f\u8bbe\u7f6e\u4e3a " + value);
        feedbackUiHint(ctx);
        return 1;
    }

    // ------------------------------------------------------------------ create / remove / spawn / despawn

    private static int cmdCreate(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // Checks run in order: name format, duplicate entry, name lookup via
        // method_3760().method_14566, skin, then key. Every rejection returns 0 before anything is
        // added, so a failed create leaves the config untouched.
        String name = StringArgumentType.getString(ctx, "\u540d\u79f0");
        String skin = StringArgumentType.getString(ctx, "\u76ae\u80a4\u6587\u4ef6");
        String apiKey = StringArgumentType.getString(ctx, "APIKey");

        // charAt(0) cannot throw here. The || short-circuits when the pattern fails, and a
        // successful match guarantees at least three characters.
        if (!NAME_PATTERN.matcher(name).matches() || Character.isDigit(name.charAt(0))) {
            feedback(ctx, "\u00a7cAI\u540d\u79f0\u5fc5\u987b\u4e3a 3-16 \u4f4d\u5b57\u6bcd/\u6570\u5b57/\u4e0b\u5212\u7ebf\uff0c\u4e14\u4e0d\u80fd\u4ee5\u6570\u5b57\u5f00\u5934\u3002");
            return 0;
        }
        AIPlayConfig cfg = AIPlayConfig.get();
        if (cfg.findByName(name) != null) {
            feedback(ctx, "\u00a7c\u5df2\u5b58\u5728\u540d\u4e3a " + name + " \u7684AI\u73a9\u5bb6\u3002");
            return 0;
        }
        // A non-null result of method_14566 for the name also blocks creation. This stops an AI
        // from taking a name that lookup already finds.
        if (ctx.getSource().method_9211().method_3760().method_14566(name) != null) {
            feedback(ctx, "\u00a7c\u540d\u4e3a " + name + " \u7684\u73a9\u5bb6\u5df2\u5728\u7ebf\u3002");
            return 0;
        }

        // 支持填 no / none 表示使用创建者自己的皮肤；否则必须指定皮肤文件
        String skinFile = "";
        // "no", "NO", "None" and other case variants all select the creator's skin. skinFile then
        // stays the empty string that cmdList shows with its placeholder.
        boolean useCreatorSkin = skin.equalsIgnoreCase("no") || skin.equalsIgnoreCase("none");
        if (!useCreatorSkin) {
            skinFile = resolveSkinFile(skin);
            // A null result means no file matched in either pass of resolveSkinFile. The available
            // names are listed so the user can retry.
            if (skinFile == null) {
                feedback(ctx, "\u00a7c\u76ae\u80a4\u6587\u4ef6\u4e0d\u5b58\u5728\u3002\u8bf7\u5c06\u76ae\u80a4 PNG \u653e\u5230 "
                        + "\u6e38\u620f\u6839\u76ee\u5f55/aiplay/skins/ \u76ee\u5f55\u540e\u91cd\u8bd5\uff0c\u6216\u586b no \u4f7f\u7528\u4f60\u81ea\u5df1\u7684\u76ae\u80a4\u3002\u5f53\u524d\u53ef\u7528\u76ae\u80a4\uff1a");
                List<String> skins = AIConfigEntry.availableSkins();
                if (skins.isEmpty()) feedback(ctx, " \u00a77(\u76ee\u5f55\u4e3a\u7a7a\uff0c\u8bf7\u5148\u653e\u5165\u76ae\u80a4\u6587\u4ef6\uff0c\u6216\u586b no \u4f7f\u7528\u521b\u5efa\u8005\u76ae\u80a4)");
                else for (String s : skins) feedback(ctx, " \u00a7e" + s);
                return 0;
            }
        }
        // A key that is blank after trimming is rejected. The key is stored trimmed at the
        // assignment below.
        if (apiKey.trim().isEmpty()) {
            feedback(ctx, "\u00a7cAPI Key \u4e0d\u80fd\u4e3a\u7a7a\u3002");
            return 0;
        }

        // Runs only after every check has passed. From a non-player source, method_9207 throws
        // here, before any entry is added or saved.
        class_3222 player = ctx.getSource().method_9207();

        AIConfigEntry ai = new AIConfigEntry();
        ai.name = name;
        ai.generateUuid();
        ai.creatorName = player.method_7334().name();
        ai.creatorUuid = player.method_5667().toString();
        ai.skinFile = skinFile;
        // 填 no -> 记录创建者的皮肤纹理；否则使用指定的皮肤文件
        if (useCreatorSkin) {
            // Only the first "textures" property value of the creator's profile is copied. When
            // the profile has none, skinTextures is left unset while skinFile is empty.
            Collection<Property> texList = player.method_7334().properties().get("textures");
            if (texList != null && !texList.isEmpty()) {
                ai.skinTextures = texList.iterator().next().value();
            }
        }
        ai.apiKey = apiKey.trim();
        // The entry is added and saved before spawning. A spawn failure keeps the saved entry,
        // which the spawn subcommand can retry, and create still returns 1.
        cfg.ais.add(ai);
        AIPlayConfig.save();

        feedback(ctx, String.format("\u00a7aAI\u73a9\u5bb6 \u00a7b%s \u00a7a\u521b\u5efa\u6210\u529f\uff01\uff08\u521b\u5efa\u8005: %s\uff0c\u76ae\u80a4: %s\uff09",
                ai.name, ai.creatorName, useCreatorSkin ? "(\u4f7f\u7528\u4f60\u7684\u76ae\u80a4)" : skinFile));

        if (AIPlayerManager.spawn(ctx.getSource().method_9211(), ai)) {
            feedback(ctx, "\u00a7aAI\u73a9\u5bb6 " + name + " \u5df2\u52a0\u5165\u670d\u52a1\u5668\u3002");
        } else {
            feedback(ctx, "\u00a7eAI\u73a9\u5bb6\u5df2\u521b\u5efa\uff0c\u4f46\u52a0\u5165\u670d\u52a1\u5668\u5931\u8d25\uff08\u8bf7\u67e5\u770b\u670d\u52a1\u7aef\u65e5\u5fd7\uff1b"
                    + "\u82e5\u88c5\u4e86\u5730\u56fe\u7c7b\u6a21\u7ec4\u8bf7\u5148\u5378\u8f7d\u540e\u518d\u8bd5\uff09\u3002");
        }
        feedbackUiHint(ctx);
        return 1;
    }

    private static int cmdRemove(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "\u540d\u79f0");
        AIPlayConfig cfg = AIPlayConfig.get();
        // Despawn is attempted only for a name the config actually held, and its boolean result is
        // ignored. An offline AI is therefore removed just as an online one is, and save runs
        // afterwards.
        if (cfg.removeByName(name)) {
            AIPlayerManager.despawn(ctx.getSource().method_9211(), name);
            AIPlayConfig.save();
            feedback(ctx, "\u00a7a\u5df2\u5220\u9664AI\u73a9\u5bb6 " + name + "\u3002");
        } else {
            feedback(ctx, "\u00a7c\u672a\u627e\u5230\u540d\u4e3a " + name + " \u7684AI\u73a9\u5bb6\u3002");
        }
        feedbackUiHint(ctx);
        return 1;
    }

    private static int cmdSpawn(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "\u540d\u79f0");
        AIConfigEntry ai = AIPlayConfig.get().findByName(name);
        if (ai == null) {
            feedback(ctx, "\u00a7c\u672a\u627e\u5230\u540d\u4e3a " + name + " \u7684AI\u73a9\u5bb6\u3002");
            return 0;
        }
        // An AI that is already spawned counts as success: it returns 1 without calling spawn
        // again.
        if (AIPlayerManager.isSpawned(name)) {
            feedback(ctx, "\u00a7e" + name + " \u5df2\u7ecf\u5728\u670d\u52a1\u5668\u4e2d\u3002");
            feedbackUiHint(ctx);
            return 1;
        }
        if (AIPlayerManager.spawn(ctx.getSource().method_9211(), ai)) {
            feedback(ctx, "\u00a7aAI\u73a9\u5bb6 " + name + " \u5df2\u52a0\u5165\u670d\u52a1\u5668\u3002");
        } else {
            feedback(ctx, "\u00a7cAI\u73a9\u5bb6 " + name + " \u751f\u6210\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u670d\u52a1\u7aef\u65e5\u5fd7\u4e86\u89e3\u539f\u56e0\u3002");
        }
        feedbackUiHint(ctx);
        return 1;
    }

    private static int cmdDespawn(CommandContext<class_2168> ctx) {
        String name = StringArgumentType.getString(ctx, "\u540d\u79f0");
        // Only the spawned player is affected; the config entry stays, so spawn can bring it back.
        // A false result covers both an unknown name and an AI that is not spawned.
        if (AIPlayerManager.despawn(ctx.getSource().method_9211(), name)) {
            feedback(ctx, "\u00a7aAI\u73a9\u5bb6 " + name + " \u5df2\u79bb\u5f00\u670d\u52a1\u5668\u3002");
        } else {
            feedback(ctx, "\u00a7c\u672a\u627e\u5230\u540d\u4e3a " + name + " \u7684AI\u73a9\u5bb6\uff08\u6216\u672a\u751f\u6210\uff09\u3002");
        }
        feedbackUiHint(ctx);
        return 1;
    }

    /** 仅当执行者是玩家时添加一条轻量提示，引导使用 ui 子命令 */
    private static void feedbackUiHint(CommandContext<class_2168> ctx) {
        if (!ctx.getSource().method_43737()) return;
        feedback(ctx, "\u00a77提示：以上操作也可用 \u00a7a/aiplayminecraft ui\u00a77 打开图形化管理界面完成，功能更完整。");
    }

    // ------------------------------------------------------------------ helpers

    private static void feedback(CommandContext<class_2168> ctx, String msg) {
        // Every handler message passes through here as a supplier-built class_2561.method_43470
        // value, always with false as the second argument.
        ctx.getSource().method_9226(() -> class_2561.method_43470(msg), false);
    }

    /** 非玩家来源视为有权限；玩家则检查其是否为 OP。 */
    private static boolean isOp(class_2168 source) {
        if (!source.method_43737()) return true; // 非玩家来源（如控制台）
        try {
            // If method_9207 throws despite method_43737 being true, the catch below denies
            // permission rather than letting the predicate fail.
            class_3222 player = source.method_9207();
            // The player's profile is wrapped in class_11560 and checked with method_14569 on the
            // same method_3760() object used for the name lookup in create.
            return source.method_9211().method_3760().method_14569(new class_11560(player.method_7334()));
        } catch (CommandSyntaxException e) {
            return false;
        }
    }

    /**
     * 把用户输入解析为实际皮肤文件名。
     * 支持精确文件名(skin.png)，也支持省略扩展名(skin -> skin.png)。
     * 大小写不敏感。
     */
    private static String resolveSkinFile(String input) {
        // Lower-cased once so the second pass can compare with equals.
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> skins = AIConfigEntry.availableSkins();
        // The first pass is an exact case-insensitive match, so a file named exactly as typed wins
        // over one that only matches without its extension.
        for (String s : skins) {
            if (s.equalsIgnoreCase(input)) return s;
        }
        for (String s : skins) {
            // Strips the last dot and its trailing letters and digits from the lowered name. For
            // input "Steve", "steve.png" becomes "steve" and matches, returning "steve.png".
            // "skin.v2.png" becomes "skin.v2".
            String base = s.toLowerCase(Locale.ROOT).replaceFirst("\\.[a-z0-9]+$", "");
            if (base.equals(lower)) return s;
        }
        // Null when the skin list is empty or neither pass matched. cmdCreate treats null as a
        // missing file.
        return null;
    }

    /** 为 create 的「皮肤文件」参数提供补全建议。 */
    private static CompletableFuture<Suggestions> suggestSkins(SuggestionsBuilder builder) {
        // Prefix matching is case-insensitive. With nothing typed, remaining is empty and every
        // available skin is suggested.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : AIConfigEntry.availableSkins()) {
            if (s.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(s);
            }
        }
        return builder.buildFuture();
    }
}
