/*
 * Receives two kinds of client packets and runs them on the server thread. UI action packets are
 * dispatched by action code to create, remove, spawn or despawn configured AI players, to toggle
 * the opOnly flag, or to reload the config. Command packets pass their text to the server's
 * method_3734 result. Both paths first check allowed, which reads the shared AIPlayConfig
 * singleton. Every UI path ends by sending a snapshot, even after a rejection, so the client's
 * view is rebuilt from the current config and spawn state.
 */
package com.milavo.mc.server;

import com.milavo.mc.config.AIConfigEntry;
import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.network.AIPlayPackets;
import com.milavo.mc.player.AIPlayerManager;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11560;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * 客户端 → 服务端操作指令的处理。
 */
public final class UiServerHandler {

    /**
     * Accepts 3 to 16 ASCII letters, digits or underscores. The rule against a leading digit is
     * checked separately in createAi.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{3,16}$");

    /**
     * Only static members; the class is never instantiated.
     */
    private UiServerHandler() {}

    /**
     * Both receivers must be registered before clients send these packets. Each handler is
     * deferred through context.server().execute, so config and player state are touched on the
     * server thread rather than on the networking callback.
     */
    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(AIPlayPackets.UiActionPacket.TYPE,
                (payload, context) -> context.server().execute(() -> handle(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(AIPlayPackets.CommandPacket.TYPE,
                (payload, context) -> context.server().execute(() -> handleCommand(context.player(), payload)));
    }

    /**
     * Unlike handle, a rejected or blank command sends no snapshot back. Accepted text goes
     * unchanged to method_44252 together with the player's method_64396 result.
     */
    private static void handleCommand(class_3222 player, AIPlayPackets.CommandPacket payload) {
        if (!allowed(player)) {
            tell(player, "§c你没有权限使用 AI 玩家指令。");
            return;
        }
        String cmd = payload.command();
        if (cmd == null || cmd.isBlank()) {
            tell(player, "§c指令为空。");
            return;
        }
        MinecraftServer server = player.method_51469().method_8503();
        server.method_3734().method_44252(player.method_64396(), cmd);
    }

    private static void handle(class_3222 player, AIPlayPackets.UiActionPacket payload) {
        // 管理界面权限：OP 开关打开时仅 OP 可操作，否则拒绝并回推快照
        if (!allowed(player)) {
            tell(player, "§c你没有权限使用管理界面。");
            sendSnapshot(player);
            return;
        }
        // Any unrecognised action code falls to default, which only resends the snapshot, the same
        // as ACTION_REQUEST.
        switch (payload.action()) {
            case AIPlayPackets.ACTION_REQUEST -> sendSnapshot(player);
            case AIPlayPackets.ACTION_CREATE -> create(player, payload);
            case AIPlayPackets.ACTION_REMOVE -> remove(player, payload.name());
            case AIPlayPackets.ACTION_SPAWN -> spawn(player, payload.name());
            case AIPlayPackets.ACTION_DESPAWN -> despawn(player, payload.name());
            case AIPlayPackets.ACTION_OP -> {
                // The flag is changed on the live config and then saved. Because allowed reads the
                // same flag, turning it on locks out a non-OP sender from their next packet.
                AIPlayConfig.get().opOnly = payload.opValue();
                AIPlayConfig.save();
                tell(player, payload.opValue()
                        ? "§a已开启：仅OP玩家可使用 /aiplayminecraft 命令。"
                        : "§a已关闭：所有玩家均可使用 /aiplayminecraft 命令。");
                sendSnapshot(player);
            }
            case AIPlayPackets.ACTION_RELOAD -> {
                // A RuntimeException from reload is reported together with its message. The
                // snapshot is sent whether or not the reload succeeded.
                try {
                    AIPlayConfig.reload();
                    tell(player, "§a配置已重载。");
                } catch (RuntimeException e) {
                    tell(player, "§c配置重载失败: " + e.getMessage() + "（保留当前配置）");
                }
                sendSnapshot(player);
            }
            default -> sendSnapshot(player);
        }
    }

    /**
     * payload.settings() must be non-null, or the first accessor call throws.
     */
    private static void create(class_3222 player, AIPlayPackets.UiActionPacket payload) {
        AIPlayPackets.UiSettings s = payload.settings();
        createAi(player, payload.name(), s.skin(), s.apiKey(), s.baseUrl(), s.model(), s.respawnMode(),
                s.replyToAll(), s.autoSpawn());
    }

    private static void createAi(class_3222 player, String name, String skinArg, String apiKey, String baseUrl,
                                  String model, String respawnMode, boolean replyToAll, boolean autoSpawn) {
        // The checks run in order: name format, existing config entry, online name, skin, then API
        // key. The first failure reports, resends the snapshot and returns before anything is
        // added to the config. For example, "9lives" passes the pattern but fails the
        // leading-digit test, and "ab" fails on length.
        if (!NAME_PATTERN.matcher(name).matches() || Character.isDigit(name.charAt(0))) {
            tell(player, "§cAI名称必须为 3-16 位字母/数字/下划线，且不能以数字开头。");
            sendSnapshot(player);
            return;
        }

        AIPlayConfig cfg = AIPlayConfig.get();
        if (cfg.findByName(name) != null) {
            tell(player, "§c已存在名为 " + name + " 的AI玩家。");
            sendSnapshot(player);
            return;
        }

        // Rejects the name when the lookup by name on the server's method_3760 result returns
        // non-null.
        if (player.method_51469().method_8503().method_3760().method_14566(name) != null) {
            tell(player, "§c名为 " + name + " 的玩家已在线。");
            sendSnapshot(player);
            return;
        }

        String skinFile = "";
        // "no" or "none", in any letter case, selects the creator's own skin. Any other value must
        // resolve to a name from availableSkins, or creation stops.
        boolean useCreatorSkin = skinArg.equalsIgnoreCase("no") || skinArg.equalsIgnoreCase("none");
        if (!useCreatorSkin) {
            skinFile = resolveSkinFile(skinArg);
            if (skinFile == null) {
                tell(player, "§c皮肤文件不存在。请将皮肤 PNG 放到 游戏根目录/aiplay/skins/ 目录后重试，"
                        + "或填 no 使用你自己的皮肤。");
                sendSnapshot(player);
                return;
            }
        }

        if (apiKey.trim().isEmpty()) {
            tell(player, "§cAPI Key 不能为空。");
            sendSnapshot(player);
            return;
        }

        AIConfigEntry ai = new AIConfigEntry();
        ai.name = name;
        ai.generateUuid();
        ai.creatorName = player.method_7334().name();
        ai.creatorUuid = player.method_5667().toString();
        ai.skinFile = skinFile;
        if (useCreatorSkin) {
            // Copies the value of the first "textures" property from the creator's profile. If
            // there is none, skinTextures is left unset.
            Collection<Property> texList = player.method_7334().properties().get("textures");
            if (texList != null && !texList.isEmpty()) {
                ai.skinTextures = texList.iterator().next().value();
            }
        }
        // The key is stored trimmed. An empty baseUrl or model keeps the entry's existing value.
        // Any respawnMode other than exactly "death" leaves respawnMode untouched.
        ai.apiKey = apiKey.trim();
        if (baseUrl != null && !baseUrl.isEmpty()) ai.baseUrl = baseUrl;
        if (model != null && !model.isEmpty()) ai.model = model;
        ai.replyToAll = replyToAll;
        ai.autoSpawn = autoSpawn;
        if ("death".equals(respawnMode)) {
            ai.respawnMode = "death";
        }

        // The entry is added and saved before any spawn attempt, so a failed spawn still leaves a
        // saved AI that can be spawned later.
        cfg.ais.add(ai);
        AIPlayConfig.save();
        tell(player, String.format("§aAI玩家 §b%s §a创建成功！（创建者: %s，皮肤: %s）",
                ai.name, ai.creatorName, useCreatorSkin ? "(使用你的皮肤)" : skinFile));

        if (autoSpawn) {
            MinecraftServer server = player.method_51469().method_8503();
            if (AIPlayerManager.spawn(server, ai)) {
                tell(player, "§aAI玩家 " + name + " 已加入服务器。");
            } else {
                tell(player, "§eAI玩家已创建，但加入服务器失败（请查看服务端日志；"
                        + "若装了地图类模组请先卸载后再试）。");
            }
        }

        sendSnapshot(player);
    }

    private static void remove(class_3222 player, String name) {
        AIPlayConfig cfg = AIPlayConfig.get();
        if (cfg.removeByName(name)) {
            // Despawn runs only when removeByName found an entry, and its result is ignored.
            // Removing an AI that was never spawned therefore still reports success.
            AIPlayerManager.despawn(player.method_51469().method_8503(), name);
            AIPlayConfig.save();
            tell(player, "§a已删除AI玩家 " + name + "。");
        } else {
            tell(player, "§c未找到名为 " + name + " 的AI玩家。");
        }
        sendSnapshot(player);
    }

    private static void spawn(class_3222 player, String name) {
        MinecraftServer server = player.method_51469().method_8503();
        AIConfigEntry ai = AIPlayConfig.get().findByName(name);
        if (ai == null) {
            tell(player, "§c未找到名为 " + name + " 的AI玩家。");
        } else if (AIPlayerManager.isSpawned(name)) {
            tell(player, "§e" + name + " 已经在服务器中。");
        } else if (AIPlayerManager.spawn(server, ai)) {
            tell(player, "§aAI玩家 " + name + " 已加入服务器。");
        } else {
            tell(player, "§cAI玩家 " + name + " 生成失败，请查看服务端日志了解原因。");
        }
        sendSnapshot(player);
    }

    private static void despawn(class_3222 player, String name) {
        // Only despawn's boolean decides the message; the config is not consulted. A configured
        // but unspawned AI therefore gets the not-found message.
        if (AIPlayerManager.despawn(player.method_51469().method_8503(), name)) {
            tell(player, "§aAI玩家 " + name + " 已离开服务器。");
        } else {
            tell(player, "§c未找到名为 " + name + " 的AI玩家（或未生成）。");
        }
        sendSnapshot(player);
    }

    private static void sendSnapshot(class_3222 player) {
        AIPlayConfig cfg = AIPlayConfig.get();
        List<AIPlayPackets.AiInfo> list = new ArrayList<>();
        // Builds one AiInfo per config entry, in list order. The skin label is the file name if
        // one is set, otherwise the creator-skin label when textures are present, otherwise the
        // default label. Spawn state is read live from AIPlayerManager, not from the config.
        // skinFile and skinTextures must be non-null.
        for (AIConfigEntry ai : cfg.ais) {
            String skinDesc;
            if (!ai.skinFile.isEmpty()) skinDesc = ai.skinFile;
            else if (!ai.skinTextures.isEmpty()) skinDesc = "no(创建者皮肤)";
            else skinDesc = "(默认)";
            list.add(new AIPlayPackets.AiInfo(ai.name, skinDesc, ai.creatorName, AIPlayerManager.isSpawned(ai.name), ai.autoSpawn, ai.replyToAll));
        }
        ServerPlayNetworking.send(player, new AIPlayPackets.UiSnapshotPacket(cfg.opOnly, list));
    }

    /** 管理界面操作权限（与指令权限一致，跟随 opOnly 开关） */
    private static boolean allowed(class_3222 player) {
        // With opOnly off, everyone is allowed. Otherwise the answer comes from method_14569,
        // called with a class_11560 built from the player's profile.
        if (!AIPlayConfig.get().opOnly) return true;
        return player.method_51469().method_8503().method_3760().method_14569(new class_11560(player.method_7334()));
    }

    private static String resolveSkinFile(String input) {
        // Matches in two passes: first the exact name ignoring case, then the name with its last
        // extension stripped. For example, "Steve" against "steve.png" fails the first pass; the
        // second pass strips ".png" to get "steve", which matches, so "steve.png" is returned. It
        // returns null when neither pass matches.
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> skins = AIConfigEntry.availableSkins();
        for (String s : skins) {
            if (s.equalsIgnoreCase(input)) return s;
        }
        for (String s : skins) {
            String base = s.toLowerCase(Locale.ROOT).replaceFirst("\\.[a-z0-9]+$", "");
            if (base.equals(lower)) return s;
        }
        return null;
    }

    private static void tell(class_3222 player, String msg) {
        // Every player-facing message in this class goes only to the requesting player, through
        // this method.
        player.method_64398(class_2561.method_43470(msg));
    }
}
