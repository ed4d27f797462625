/*
 * Runs a per-player, chat-driven menu for managing AI player entries, tracked as a state machine
 * keyed by each player's UUID. open puts a player on the MAIN stage and prints the menu. After
 * that, each chat message goes to handle, which dispatches on the player's current Stage. Each
 * handler validates the text, may change the shared AIPlayConfig or spawn or despawn AI players,
 * and then either stays on its stage to re-prompt or returns to MAIN. Creating an AI takes three
 * messages (name, skin, API key), and the partial answers are held in per-player maps until the
 * last step consumes them.
 */
package com.milavo.mc.chat;

import com.milavo.mc.config.AIConfigEntry;
import com.milavo.mc.config.AIPlayConfig;
import com.milavo.mc.player.AIPlayerManager;
import com.mojang.authlib.properties.Property;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Chat-based UI menu for /aiplayminecraft ui.
 * Guided flow: numbered menu → sub-prompts → auto-return to main menu.
 */
public final class ChatUiManager {

    // ---- state ----
    private static final Map<UUID, Stage> STAGES = new HashMap<>();

    /**
     * Allows 3 to 16 ASCII letters, digits or underscores; the regex alone would accept a leading
     * digit, so handleCreateName adds a separate check for that.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{3,16}$");

    /**
     * Each value names the prompt the player is currently answering, so the next chat line is
     * interpreted by the matching handler.
     */
    private enum Stage {
        MAIN,
        CREATE_NAME, CREATE_SKIN, CREATE_APIKEY,
        SPAWN_NAME, DESPAWN_NAME, REMOVE_NAME,
        OP_VALUE
    }

    // temporary storage during create flow
    private static final Map<UUID, String> PENDING_NAME = new HashMap<>();
    /**
     * Holds either a resolved skin filename or the sentinel "no", meaning the creator's own skin
     * should be copied.
     */
    private static final Map<UUID, String> PENDING_SKIN = new HashMap<>();

    private ChatUiManager() {}

    /**
     * A player counts as being in the menu exactly while an entry exists in STAGES, from open
     * until close.
     */
    public static boolean isActive(class_3222 player) {
        return STAGES.containsKey(player.method_5667());
    }

    /**
     * Reopening resets the stage to MAIN but leaves any pending create data in place until a later
     * step or close clears it.
     */
    public static void open(class_3222 player) {
        STAGES.put(player.method_5667(), Stage.MAIN);
        showMainMenu(player);
    }

    // -------------------------------------------------------------------------
    //  Input handling
    // -------------------------------------------------------------------------

    /** @return true if the message was consumed by the menu. */
    public static boolean handle(class_3222 player, String text) {
        Stage stage = STAGES.get(player.method_5667());
        // Players without a stage are not in the menu, so their message is left for normal chat
        // handling.
        if (stage == null) return false;

        // Trimming here means every handler compares input without surrounding spaces, so " 1 "
        // selects option 1.
        String t = text.trim();
        MinecraftServer server = player.method_51469().method_8503();

        switch (stage) {
            case MAIN -> handleMain(player, server, t);
            case CREATE_NAME -> handleCreateName(player, t);
            case CREATE_SKIN -> handleCreateSkin(player, t);
            case CREATE_APIKEY -> handleCreateApiKey(player, server, t);
            case SPAWN_NAME -> handleSpawn(player, server, t);
            case DESPAWN_NAME -> handleDespawn(player, server, t);
            case REMOVE_NAME -> handleRemove(player, server, t);
            case OP_VALUE -> handleOp(player, server, t);
            default -> {}
        }
        // Any message from a player in the menu is reported as consumed, even unrecognised input
        // that only triggers a re-prompt.
        return true;
    }

    /**
     * Clears all per-player state so that a later open starts with no leftover create data.
     */
    public static void close(class_3222 player) {
        STAGES.remove(player.method_5667());
        PENDING_NAME.remove(player.method_5667());
        PENDING_SKIN.remove(player.method_5667());
    }

    // -------------------------------------------------------------------------
    //  Menu renderers
    // -------------------------------------------------------------------------

    private static void showMainMenu(class_3222 player) {
        send(player, "§e§l===== AIPlay Minecraft 管理菜单 =====");
        send(player, "§a[1]§r 创建新AI玩家");
        send(player, "§a[2]§r 查看AI列表");
        send(player, "§a[3]§r 让AI加入服务器");
        send(player, "§a[4]§r 让AI离开服务器");
        send(player, "§a[5]§r 删除AI玩家");
        send(player, "§a[6]§r 权限设置（仅OP/全员）");
        send(player, "§a[7]§r 重载配置");
        send(player, "§a[0]§r 关闭菜单");
        send(player, "§7请在聊天框输入对应数字；输入 §o取消§7 可随时返回主菜单");
    }

    private static void handleMain(class_3222 player, MinecraftServer server, String t) {
        // Options 1 and 3 to 6 only switch the stage and print a prompt, and the next message is
        // handled by that stage. Options 2 and 7 act immediately and reprint the menu.
        switch (t) {
            case "1" -> {
                STAGES.put(player.method_5667(), Stage.CREATE_NAME);
                send(player, "§e请输入AI名称（3-16位字母/数字/下划线，不能以数字开头），输入 取消 返回：");
            }
            case "2" -> {
                listAis(player);
                showMainMenu(player);
            }
            case "3" -> {
                STAGES.put(player.method_5667(), Stage.SPAWN_NAME);
                send(player, "§e请输入要生成的AI名称，输入 取消 返回：");
            }
            case "4" -> {
                STAGES.put(player.method_5667(), Stage.DESPAWN_NAME);
                send(player, "§e请输入要让其离开的AI名称，输入 取消 返回：");
            }
            case "5" -> {
                STAGES.put(player.method_5667(), Stage.REMOVE_NAME);
                send(player, "§e请输入要删除的AI名称，输入 取消 返回：");
            }
            case "6" -> {
                STAGES.put(player.method_5667(), Stage.OP_VALUE);
                send(player, "§e请输入 true（仅OP可用）或 false（全员可用），输入 取消 返回：");
            }
            case "7" -> {
                try {
                    AIPlayConfig.reload();
                    send(player, "§a配置已重载。");
                } catch (RuntimeException e) {
                    // Reload failures are reported rather than propagated; the message states that
                    // the current configuration is kept.
                    send(player, "§c配置重载失败: " + e.getMessage() + "（保留当前配置）");
                }
                showMainMenu(player);
            }
            case "0" -> {
                close(player);
                send(player, "§7菜单已关闭。再次输入 /aiplayminecraft ui 可重新打开。");
            }
            default -> {
                // On the main menu, cancel closes the menu entirely, whereas inside sub-prompts it
                // only returns to MAIN.
                if (isCancel(t)) { close(player); send(player, "§7菜单已关闭。"); return; }
                send(player, "§c无法识别的选项，请重新输入。");
                showMainMenu(player);
            }
        }
    }

    // -------------------------------------------------------------------------
    //  Create flow: name → skin → api key
    // -------------------------------------------------------------------------

    private static void handleCreateName(class_3222 player, String t) {
        if (isCancel(t)) { backToMain(player); return; }
        // For example, "1abc" passes the regex but is rejected by the digit check, and "ab" fails
        // the regex because it is shorter than three characters.
        if (NAME_PATTERN.matcher(t).matches() && !Character.isDigit(t.charAt(0)) ) {
            if (AIPlayConfig.get().findByName(t) != null) {
                send(player, "§c已存在名为 " + t + " 的AI，请换一个名称：");
                return;
            }
            // Reject the name if a real player with it is online
            if (player.method_51469().method_8503().method_3760().method_14566(t) != null) {
                send(player, "§c名为 " + t + " 的真实玩家已在线，请换一个名称：");
                return;
            }
            // The name is saved only after every check passes, so the skin step can rely on it
            // being valid and unused when it was entered.
            PENDING_NAME.put(player.method_5667(), t);
            STAGES.put(player.method_5667(), Stage.CREATE_SKIN);
            send(player, "§e请输入皮肤文件名（可用皮肤如下），填 §bno§e 则使用你自己的皮肤，输入 取消 返回：");
            List<String> skins = AIConfigEntry.availableSkins();
            if (skins.isEmpty()) {
                send(player, " §7(aiplay/skins/ 目录为空，可直接填 no)");
            } else {
                for (String s : skins) send(player, " §e" + s);
            }
        } else {
            send(player, "§c名称不合法（需3-16位字母/数字/下划线且不能以数字开头），请重新输入：");
        }
    }

    private static void handleCreateSkin(class_3222 player, String t) {
        // Cancelling at the skin step drops the pending name, so nothing from this create attempt
        // is left behind.
        if (isCancel(t)) { PENDING_NAME.remove(player.method_5667()); backToMain(player); return; }
        String skinArg = t;
        String skinFile = "";
        // "no" and "none" in any letter case both select the creator's skin; these inputs are
        // never looked up as skin filenames.
        boolean useCreatorSkin = skinArg.equalsIgnoreCase("no") || skinArg.equalsIgnoreCase("none");
        if (!useCreatorSkin) {
            String resolved = resolveSkinFile(skinArg);
            if (resolved == null) {
                send(player, "§c皮肤文件不存在，请重新输入（或填 no 使用你自己的皮肤）：");
                return;
            }
            skinFile = resolved;
        }
        PENDING_SKIN.put(player.method_5667(), useCreatorSkin ? "no" : skinFile);
        STAGES.put(player.method_5667(), Stage.CREATE_APIKEY);
        send(player, "§e请输入 API Key（大模型接口密钥），输入 取消 返回：");
    }

    private static void handleCreateApiKey(class_3222 player, MinecraftServer server, String t) {
        // Both pending values are taken out of the maps up front. Every branch below either
        // consumes them, re-stores them, or discards them.
        String name = PENDING_NAME.remove(player.method_5667());
        String skinInfo = PENDING_SKIN.remove(player.method_5667());

        // A missing name means the create flow was not entered through the earlier steps, so the
        // player is sent back to the main menu instead of getting an entry without a name.
        if (isCancel(t) || name == null) {PENDING_NAME.remove(player.method_5667()); PENDING_SKIN.remove(player.method_5667()); backToMain(player); return; }

        if (t.trim().isEmpty()) {
            // Empty key: stay on this step and restore the pending create data
            send(player, "§cAPI Key 不能为空，请重新输入：");
            // The stage and both pending values are put back so that the next message retries only
            // the key, without repeating the name and skin steps.
            STAGES.put(player.method_5667(), Stage.CREATE_APIKEY);
            PENDING_NAME.put(player.method_5667(), name);
            PENDING_SKIN.put(player.method_5667(), skinInfo);
            return;
        }

        AIConfigEntry ai = new AIConfigEntry();
        ai.name = name;
        ai.generateUuid();
        ai.creatorName = player.method_7334().name();
        ai.creatorUuid = player.method_5667().toString();
        // The "no" sentinel becomes an empty skinFile; listAis then falls back to skinTextures or
        // to the default skin.
        ai.skinFile = "no".equals(skinInfo) ? "" : skinInfo;

        // If user chose to use their own skin, capture creator's textures value
        if ("no".equals(skinInfo)) {
            // Copies the value of the first "textures" property from the creator's profile; if the
            // profile has none, skinTextures is left unchanged.
            Collection<Property> texList = player.method_7334().properties().get("textures");
            if (texList != null && !texList.isEmpty()) {
                ai.skinTextures = texList.iterator().next().value();
            }
        }

        ai.apiKey = t.trim();

        // Add to config
        AIPlayConfig.get().ais.add(ai);
        // The entry is added and saved before spawning, so it persists even if the spawn attempt
        // fails.
        AIPlayConfig.save();

        send(player, "§aAI玩家 §b" + name + " §a创建成功！");

        // Auto-spawn
        if (AIPlayerManager.spawn(server, ai)) {
            send(player, "§aAI玩家 " + name + " 已加入服务器。");
        } else {
            send(player, "§eAI玩家已创建，但加入服务器失败（请查看服务端日志；若装了地图类模组请先卸载后再试）。");
        }

        // Creation returns to the main menu whether or not the automatic spawn succeeded.
        backToMain(player);
    }

    // -------------------------------------------------------------------------
    //  Spawn / Despawn / Remove by name
    // -------------------------------------------------------------------------

    private static void handleSpawn(class_3222 player, MinecraftServer server, String t) {
        if (isCancel(t)) { backToMain(player); return; }
        AIConfigEntry ai = AIPlayConfig.get().findByName(t);
        if (ai == null) { send(player, "§c未找到名为 " + t + " 的AI玩家，请重新输入："); return; }
        // A name that is already spawned is reported but not treated as an error, and the flow
        // still returns to the main menu.
        if (AIPlayerManager.isSpawned(t)) {
            send(player, "§e" + t + " 已经在服务器中。");
        } else {
            if (AIPlayerManager.spawn(server, ai)) {
                send(player, "§aAI玩家 " + t + " 已加入服务器。");
            } else {
                send(player, "§cAI玩家 " + t + " 生成失败，请查看服务端日志了解原因。");
            }
        }
        backToMain(player);
    }

    private static void handleDespawn(class_3222 player, MinecraftServer server, String t) {
        if (isCancel(t)) { backToMain(player); return; }
        // A failed despawn keeps the player on this prompt so another name can be entered; only a
        // success returns to the main menu.
        if (AIPlayerManager.despawn(server, t)) {
            send(player, "§aAI玩家 " + t + " 已离开服务器。");
        } else {
            send(player, "§c未找到名为 " + t + " 的AI玩家（或未生成），请重新输入：");
            return;
        }
        backToMain(player);
    }

    private static void handleRemove(class_3222 player, MinecraftServer server, String t) {
        if (isCancel(t)) { backToMain(player); return; }
        AIPlayConfig cfg = AIPlayConfig.get();
        if (cfg.removeByName(t)) {
            // The AI is despawned after it is removed from the config, and the despawn result is
            // ignored, so removing an AI that is offline still succeeds.
            AIPlayerManager.despawn(server, t);
            AIPlayConfig.save();
            send(player, "§a已删除AI玩家 " + t + "。");
        } else {
            send(player, "§c未找到名为 " + t + " 的AI玩家，请重新输入：");
            return;
        }
        backToMain(player);
    }

    // -------------------------------------------------------------------------
    //  OP mode
    // -------------------------------------------------------------------------

    private static void handleOp(class_3222 player, MinecraftServer server, String t) {
        if (isCancel(t)) { backToMain(player); return; }
        // The explicit case-insensitive check is needed because Boolean.parseBoolean would turn
        // any unrecognised text into false. For example, "TRUE" passes here and parses to true.
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            boolean value = Boolean.parseBoolean(t);
            AIPlayConfig.get().opOnly = value;
            AIPlayConfig.save();
            send(player, value ? "§a已开启：仅OP玩家可使用 /aiplayminecraft 命令。"
                : "§a已关闭：所有玩家均可使用 /aiplayminecraft 命令。");
            backToMain(player);
        } else {
            send(player, "§c请输入 true 或 false：");
        }
    }

    // -------------------------------------------------------------------------
    //  List helper
    // -------------------------------------------------------------------------

    private static void listAis(class_3222 player) {
        AIPlayConfig cfg = AIPlayConfig.get();
        if (cfg.ais.isEmpty()) {
            send(player, "§e还没有创建任何AI玩家，选择 [1] 创建。");
            return;
        }
        send(player, "§e§l当前AI玩家列表：§r");
        for (AIConfigEntry ai : cfg.ais) {
            // Online status comes from the current spawn state, not from the config, so each
            // listing reflects live presence.
            boolean online = AIPlayerManager.isSpawned(ai.name);
            // Show skin info
            String skinDesc;
            // Skin description precedence: a named skin file first, then captured creator
            // textures, then the default skin.
            if (!ai.skinFile.isEmpty()) {
                skinDesc = ai.skinFile;
            } else if (!ai.skinTextures.isEmpty()) {
                skinDesc = "(创建者皮肤)";
            } else {
                skinDesc = "(默认)";
            }
            send(player, String.format(" §b%s§r 皮肤:%s 创建者:%s %s",
                ai.name, skinDesc, ai.creatorName, (online ? "§a[在线]" : "§7[离线]")));
        }
    }

    // -------------------------------------------------------------------------
    //  Skin resolution
    // -------------------------------------------------------------------------

    /** Resolve user input (with or without extension) to an actual filename in the skins dir. */
    private static String resolveSkinFile(String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> skins = AIConfigEntry.availableSkins();
        // exact match first
        for (String s : skins) {
            // First pass: a case-insensitive match on the full filename, extension included.
            if (s.equalsIgnoreCase(input)) return s;
        }
        // match without extension
        for (String s : skins) {
            // Second pass: only the last extension is stripped before comparing. For example,
            // "Steve" matches "steve.png", and "a.b" matches "a.b.png".
            String base = s.toLowerCase(Locale.ROOT).replaceFirst("\\.[a-z0-9]+$", "");
            if (base.equals(lower)) return s;
        }
        return null;
    }

    // -------------------------------------------------------------------------
    //  Helpers
    // -------------------------------------------------------------------------

    private static void backToMain(class_3222 player) {
        // Shared exit for the sub-prompts; pending create data is cleared by the callers that need
        // it, not here.
        STAGES.put(player.method_5667(), Stage.MAIN);
        showMainMenu(player);
    }

    private static boolean isCancel(String t) {
        // Accepts the Chinese word shown in the prompts, or "cancel" in any letter case, compared
        // against the already trimmed input.
        return t.equalsIgnoreCase("取消") || t.equalsIgnoreCase("cancel");
    }

    private static void send(class_3222 player, String msg) {
        // Messages are sent as literal text, so the § colour codes embedded in the strings style
        // the output.
        player.method_64398(class_2561.method_43470(msg));
    }
}
