/*
 * Holds the global settings as one lazily created static instance that Gson reads from and writes
 * to config.json in the aiplay folder under the game directory. init resolves and creates the
 * folder and skins paths, then loads the file if it exists or falls back to defaults, and writes
 * the result back. get runs init on first use, reload swaps in a freshly parsed instance, and save
 * serialises whatever instance is current. The public instance fields are what gets stored, while
 * the static fields are skipped by Gson and only hold runtime state.
 */
package com.milavo.mc.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** 全局配置，保存在游戏目录下的 aiplay/config.json */
public class AIPlayConfig {

    public static final String FOLDER_NAME = "aiplay";

    private static final String CONFIG_FILE = "config.json";
    public static final String SKIN_DIR = "skins";

    /** 仅限 OP 使用 UI（默认放开） */
    public boolean opOnly = false;

    /** 内置皮肤 HTTP 服务端口 */
    public int skinPort = 8891;

    /**
     * 皮肤下载 URL 主机配置：
     *  - 空: 不指定
     *  - 非空: 明确指定公网主机名/IP, 如 "play.example.com"
     */
    public String publicSkinHost = "";

    /** 默认 API Base URL（OpenAI 协议兼容，如 https://api.deepseek.com/v1） */
    public String defaultBaseUrl = "https://api.deepseek.com/v1";

    /** 默认 LLM 模型名称（AI 未单独配置时使用） */
    public String defaultModel = "deepseek-chat";

    /** 已配置的 AI 玩家列表 */
    public List<AIConfigEntry> ais = new ArrayList<>();

    // ---- 内部状态 ----
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * folder and skinDir stay null until init runs, so getFolder and getSkinDir return null before
     * the first get, init or reload call.
     */
    private static Path folder;
    private static Path skinDir;
    private static AIPlayConfig instance;

    public static void init() {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        folder = gameDir.resolve(FOLDER_NAME);
        skinDir = folder.resolve(SKIN_DIR);
        try {
            Files.createDirectories(skinDir);
        } catch (IOException e) {
            throw new RuntimeException("无法创建 " + folder + " 文件夹", e);
        }

        Path configPath = folder.resolve(CONFIG_FILE);
        if (Files.exists(configPath)) {
            try {
                // Gson returns null for an empty file, which the check below turns into defaults;
                // only IOException is caught here.
                instance = GSON.fromJson(Files.readString(configPath, StandardCharsets.UTF_8),
                        AIPlayConfig.class);
            } catch (IOException e) {
                throw new RuntimeException("无法读取 " + configPath, e);
            }
        }
        if (instance == null) {
            instance = new AIPlayConfig();
        }
        // Writing back at once creates the file on first run and fills in fields absent from an
        // existing file with their initial values.
        save();
    }

    public static void save() {
        try {
            // Relies on folder having been set by init, and overwrites the whole file with the
            // current instance.
            Files.writeString(folder.resolve(CONFIG_FILE), GSON.toJson(instance), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("无法保存配置文件", e);
        }
    }

    public static AIPlayConfig get() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /** 重新加载 config.json（文件不存在或内容为空时保留当前配置）。 */
    public static void reload() {
        // Before anything is loaded there is nothing to keep, so a full init runs instead, which
        // also saves.
        if (instance == null) {
            init();
            return;
        }
        Path configPath = folder.resolve(CONFIG_FILE);
        if (Files.exists(configPath)) {
            try {
                AIPlayConfig loaded = GSON.fromJson(Files.readString(configPath, StandardCharsets.UTF_8),
                        AIPlayConfig.class);
                // An empty file parses to null and the current instance is kept; unlike init,
                // nothing is written back here.
                if (loaded != null) {
                    instance = loaded;
                }
            } catch (IOException e) {
                throw new RuntimeException("无法读取 " + configPath, e);
            }
        }
    }

    public static Path getFolder() {
        return folder;
    }

    public static Path getSkinDir() {
        return skinDir;
    }

    /** 根据名称查找 AI 配置（大小写不敏感) */
    public AIConfigEntry findByName(String name) {
        for (AIConfigEntry ai : ais) {
            // Returns the first match in list order, so with entries Bob and bob only the earlier
            // one is ever found.
            if (ai.name.equalsIgnoreCase(name)) {
                return ai;
            }
        }
        return null;
    }

    /** 删除指定名称的 AI 配置 */
    public boolean removeByName(String name) {
        // Removes every case-insensitive match, not just the first, and returns true if at least
        // one went; nothing is saved here, so the caller must call save to keep the change.
        return ais.removeIf(ai -> ai.name.equalsIgnoreCase(name));
    }
}
