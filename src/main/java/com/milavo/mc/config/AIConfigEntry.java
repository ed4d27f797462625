package com.milavo.mc.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** 单个 AI 玩家的配置项。 */
public class AIConfigEntry {

    /** AI 玩家登录名 */
    public String name = "";

    /** 固定 UUID（用于登录） */
    public String uuid = "";

    /** 创建者玩家名 */
    public String creatorName = "";

    /** 创建者 UUID（生成时用来定位到创建者附近） */
    public String creatorUuid = "";

    /**
     * 皮肤文件名（位于 aiplay/skins 目录，由内置皮肤服务提供下载地址）。
     * 空则不设置皮肤，显示默认皮肤。
     */
    public String skinFile = "";

    /** 直接存储的 textures 属性值（非空时优先于 skinFile） */
    public String skinTextures = "";

    /** LLM 接口密钥 */
    public String apiKey = "";
    /** LLM 接口基础 URL（空则使用全局默认）*/
    public String baseUrl = "";
    /** LLM 模型名（空则使用全局默认）*/
    public String model = "";

    /** 是否回复所有玩家聊天而非仅创建者 */
    public boolean replyToAll = true;
    /** 服务器启动时是否自动生成该 AI */
    public boolean autoSpawn = true;

    /** 死亡后重生点模式: "spawn"(默认) 或 "death"(死亡位置) */
    public String respawnMode = "spawn";

    /**
     * A missing or empty uuid is replaced by a random one and stored back, so later calls return
     * the same value until the config is reloaded; a malformed non-empty string makes
     * UUID.fromString throw.
     */
    public UUID getUuid() {
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
        }
        return UUID.fromString(uuid);
    }

    /** 重新生成一个随机 UUID 并写入 uuid 字段。 */
    public void generateUuid() {
        this.uuid = UUID.randomUUID().toString();
    }

    public String getBaseUrl() {
        // Null and empty both fall back to the global defaultBaseUrl, read fresh on each call.
        return baseUrl != null && !baseUrl.isEmpty() ? baseUrl : AIPlayConfig.get().defaultBaseUrl;
    }

    public String getModel() {
        return model != null && !model.isEmpty() ? model : AIPlayConfig.get().defaultModel;
    }

    /** 列出 skins 文件夹中可用的图片文件名（png/jpg/jpeg，含扩展名, 不带路径）。 */
    public static List<String> availableSkins() {
        List<String> result = new ArrayList<>();
        File skinDir = AIPlayConfig.getSkinDir().toFile();
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list rather than an error.
        File[] files = skinDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The extension check ignores case, so "Steve.PNG" matches, but the original name
                // is what gets returned.
                String n = f.getName().toLowerCase();
                if (f.isFile() && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg"))) {
                    result.add(f.getName());
                }
            }
        }
        return result;
    }
}
