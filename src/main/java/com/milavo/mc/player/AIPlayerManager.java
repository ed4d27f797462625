/*
 * Tracks the spawned AI players in a concurrent map keyed by login name and drives their lifecycle
 * on the server. spawn builds a GameProfile from the config entry, with a textures property for
 * the skin, creates an AIFakePlayer, adds it to the player list through its fake connection, moves
 * it near its creator when possible and records it in the map. despawn removes the map entry first
 * and then disconnects the player and clears its AIBrain data. respawnAi handles a death by
 * discarding the server's respawn result, dropping the old instance and spawning a fresh one,
 * optionally placed at the death position. Server start and stop hooks spawn autoSpawn entries and
 * despawn each tracked one.
 */
package com.milavo.mc.player;

import com.milavo.mc.AIPlayMod;
import com.milavo.mc.ai.AIBrain;
import com.milavo.mc.ai.SkinServer;
import com.milavo.mc.config.AIConfigEntry;
import com.milavo.mc.config.AIPlayConfig;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

/**
 * AI 假人生命周期管理。
 * <p>
 * 假人通过 {@link FakeClientConnection} 作为普通玩家加入玩家列表。
 */
public final class AIPlayerManager {

    /** 已生成的 AI 假人（按登录名索引) */
    private static final Map<String, AIFakePlayer> SPAWNED = new ConcurrentHashMap<>();

    /** 服务端假人开关 */
    private static final boolean ENABLE_SERVER_FAKE_PLAYER = true;

    private AIPlayerManager() {}

    /** 服务器启动时调用，按配置自动生成假人。 */
    public static void onServerStarted(MinecraftServer server) {
        // Entries spawn in config order; a failure is logged inside spawn and does not stop the
        // loop.
        for (AIConfigEntry ai : AIPlayConfig.get().ais) {
            if (ai.autoSpawn) {
                spawn(server, ai);
            }
        }
    }

    /** 服务器关闭时调用，移除全部假人。 */
    public static void onServerStopping(MinecraftServer server) {
        // Loops over a copy of the names, so the removals done by despawn do not change which
        // names are visited.
        for (String name : new ArrayList<>(SPAWNED.keySet())) {
            despawn(server, name);
        }
    }

    /* ==================== 生命周期 ==================== */

    /** 根据配置生成 AI 假人。 */
    public static boolean spawn(MinecraftServer server, AIConfigEntry entry) {
        // Only a live tracked instance blocks spawning; one that isSpawned reports as gone is
        // replaced.
        if (isSpawned(entry.name)) {
            AIPlayMod.logWarn("AI 玩家 " + entry.name + " 已在服务器中，跳过生成。");
            return false;
        }
        // Also refuses when the lookup by this login name returns a player that SPAWNED does not
        // track, which the log treats as a real player of the same name.
        if (server.method_3760().method_14566(entry.name) != null) {
            AIPlayMod.logWarn("AI 玩家 " + entry.name + " 无法生成：已存在同名真实玩家。");
            return false;
        }
        try {
            if (ENABLE_SERVER_FAKE_PLAYER) {
                class_8791 clientOptions = class_8791.method_53821();
                // If the entry has a blank uuid, getUuid writes a new random one into it, which is
                // kept only once the config is saved.
                GameProfile profile = buildProfile(entry);
                // The new player is always built in the world from method_30002, whichever world
                // the creator is in.
                class_3218 world = server.method_30002();
                AIFakePlayer player = new AIFakePlayer(server, world, profile, clientOptions, entry);
                // Joins through the player's own fake connection, using the same profile and
                // client options the player was built with.
                server.method_3760().method_14570(player.getFakeConnection(), player, new class_8792(profile, 0, clientOptions, false));
                // 生成后传送到创建者附近
                class_3222 creator = null;
                try {
                    // UUID.fromString throws on a blank or malformed creatorUuid; the empty catch
                    // swallows that, so the AI just stays where it joined.
                    creator = server.method_3760().method_14602(UUID.fromString(entry.creatorUuid));
                    // The move happens only when the creator is found, passes method_5805 and
                    // shares a world with the new player.
                    if (creator != null && creator.method_5805() && creator.method_51469() == player.method_51469()) {
                        // Offsets the AI by 2.0 on the first and third coordinates read from the
                        // creator and keeps the second one unchanged.
                        player.method_5859(creator.method_23317() + 2.0, creator.method_23318(), creator.method_23321() + 2.0);
                        player.field_13987.method_14372();
                    }
                } catch (Exception ignored) {}
                // Recorded only after the join call returns, so a join that throws leaves SPAWNED
                // unchanged and spawn returns false.
                SPAWNED.put(entry.name, player);
                AIPlayMod.log("AI 玩家 " + entry.name + " 已加入服务器（创建者: " + entry.creatorName + "）。");
            }
            return true;
        } catch (Exception e) {
            AIPlayMod.logError("生成 AI 玩家 " + entry.name + " 失败", e);
            return false;
        }
    }
    
    /** 按登录名移除指定 AI 假人。 */
    public static boolean despawn(MinecraftServer server, String name) {
        // Removing first means a second call with the same name returns false without
        // disconnecting again.
        AIFakePlayer player = SPAWNED.remove(name);
        if (player == null) {
            return false;
        }
        player.disconnectFake();
        // Runs for this name on every despawn, including shutdown; respawnAi removes from SPAWNED
        // directly and so never reaches this call.
        AIBrain.clearPersisted(name);
        AIPlayMod.log("AI 玩家 " + name + " 已离开服务器。");
        return true;
    }

    /** 死亡后重生假人：先走原版重生流程并丢弃其结果，再重新生成，可选传送回死亡位置。 */
    public static void respawnAi(AIFakePlayer ai, AIConfigEntry entry) {
        // The server is reached through the dead player's world.
        MinecraftServer server = ai.method_51469().method_8503();

        try {
            // Runs the respawn step the method comment describes; its result is used only to
            // dispose of it.
            class_3222 revived = server.method_3760().method_14556(
                    ai, false, class_1297.class_5529.field_26998
            );

            // When a different entity comes back, it is passed to method_14611 and then discarded,
            // so only the instance made by spawn below stays.
            if (revived != null && revived != ai) {
                try {
                    server.method_3760().method_14611(revived);
                } catch (Exception ignored) {
                }

                // 丢弃原版重生产生的新玩家实体，假人由 spawn() 重新生成
                revived.method_31745(class_1297.class_5529.field_26999);
            }
        } catch (Exception e) {
            // If the respawn call throws, the old instance itself is passed to method_14611 before
            // spawning again.
            AIPlayMod.logWarn("AI 玩家 " + entry.name + " 重生失败，将直接重新加入: " + e.getMessage());

            try {
                server.method_3760().method_14611(ai);
            } catch (Exception ignored) {
            }
        }

        // 仅当缓存仍指向旧实例时移除
        SPAWNED.remove(entry.name, ai);

        // Only the exact string death selects this; spawn and any unknown value both leave the AI
        // where spawn places it.
        boolean respawnAtDeath = "death".equals(entry.respawnMode);
        // Position and level are read from the old instance because the fresh one from spawn has
        // not died.
        class_2338 deathPos = ai.getLastDeathPos();
        String deathLevel = ai.getLastDeathLevel();

        // 重新走 spawn() 生成新的假人实例
        if (!spawn(server, entry)) {
            return;
        }

        // All three are needed; otherwise the AI stays near its creator or at its join point.
        if (respawnAtDeath && deathPos != null && deathLevel != null) {
            AIFakePlayer respawned = SPAWNED.get(entry.name);

            if (respawned != null) {
                try {
                    // deathLevel is turned into a key for a world lookup; if no world matches,
                    // deathWorld is null and the else branch moves the AI within its current
                    // world.
                    class_3218 deathWorld =
                            server.method_3847(class_5321.method_29179(
                                    class_7924.field_41223,
                                    class_2960.method_60654(deathLevel)
                            ));

                    if (deathWorld != null && respawned.method_51469() != deathWorld) {
                        // A move into another world keeps the value from method_36454 and passes
                        // 0.0F for the following angle.
                        respawned.method_48105(
                                deathWorld,
                                deathPos.method_10263() + 0.5,
                                deathPos.method_10264(),
                                deathPos.method_10260() + 0.5,
                                Set.of(),
                                respawned.method_36454(),
                                0.0F,
                                false
                        );
                    } else {
                        // Adds 0.5 to the first and third coordinates, so a death at 10,64,-3
                        // lands at 10.5,64,-2.5, the middle of that cell.
                        respawned.method_5859(
                                deathPos.method_10263() + 0.5,
                                deathPos.method_10264(),
                                deathPos.method_10260() + 0.5
                        );
                    }

                    respawned.field_13987.method_14372();

                    AIPlayMod.log(entry.name + " 已重生在死亡位置: "
                            + deathPos.method_10263() + "," + deathPos.method_10264() + "," + deathPos.method_10260());
                } catch (Exception e) {
                    AIPlayMod.logWarn("AI 玩家 " + entry.name + " 传送到死亡位置失败: " + e.getMessage());
                }
            }
        }
    }

    public static boolean isSpawned(String name) {
        AIFakePlayer p = SPAWNED.get(name);
        // A tracked instance that method_31481 reports is treated as absent, which lets spawn
        // replace it before SPAWNED drops it.
        return p != null && !p.method_31481();
    }

    public static AIFakePlayer get(String name) {
        return SPAWNED.get(name);
    }

    public static Collection<AIFakePlayer> getSpawned() {
        // Returns the map's live values view, which reflects later spawns and despawns and can be
        // iterated while they happen without ConcurrentModificationException.
        return SPAWNED.values();
    }

    public static int count() {
        // Counts every tracked entry, including any that isSpawned would not count.
        return SPAWNED.size();
    }

    /* ==================== 辅助 ==================== */

    private static GameProfile buildProfile(AIConfigEntry entry) {
        // Skin order: a non-empty skinTextures is used as-is, otherwise skinFile becomes a served
        // URL, otherwise no textures property is set and the default skin shows.
        GameProfile profile = new GameProfile(entry.getUuid(), entry.name);
        // 已显式填写 skinTextures，直接使用
        if (entry.skinTextures != null && !entry.skinTextures.isEmpty()) {
            // The value is stored unchanged with an empty signature.
            profile.properties().put("textures", new Property("textures", entry.skinTextures, ""));
            return profile;
        }
        // 本地皮肤文件通过内置 HTTP 服务提供 URL
        if (entry.skinFile != null && !entry.skinFile.isEmpty()) {
            try {
                // An exception from the URL lookup or encoding falls to the catch below, and the
                // profile is still returned without textures.
                String url = SkinServer.skinUrl(entry.skinFile);
                if (url != null && !url.isEmpty()) {
                    AIPlayMod.log("AI " + entry.name + " 使用皮肤文件 " + entry.skinFile
                            + "，下载地址: " + url
                            + "（客户端需能访问该地址，否则显示默认皮肤）");
                    // 构造指向皮肤 URL 的无签名 textures 属性
                    String payload = buildSkinPayload(entry.getUuid(), entry.name, url);
                    // The JSON text is turned into UTF-8 bytes and Base64-encoded, since the
                    // textures property holds that encoded form.
                    String encoded = Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
                    profile.properties().put("textures", new Property("textures", encoded, ""));
                } else {
                    AIPlayMod.logWarn("AI " + entry.name + " 皮肤 URL 无效（皮肤服务器未启动？），将使用默认皮肤。请查看日志确认 SkinServer 是否启动成功。");
                }
                return profile;
            } catch (Exception e) {
                AIPlayMod.logWarn("设置 AI 玩家 " + entry.name + " 皮肤失败，将使用默认皮肤: " + e.getMessage());
            }
        }
        return profile;
    }

    /** 构建最小 textures payload （仅 SKIN 节点，客户端将把 URL 作为皮肤下载地址） */
    private static String buildSkinPayload(UUID uuid, String name, String skinUrl) {
        // Drops the dashes, so 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567e89b12d3a456426614174000.
        String profileId = uuid.toString().replace("-", "");
        // Yields timestamp, profileId, profileName and a textures object holding only SKIN with
        // its url, stamped with the current time in milliseconds.
        return "{\"timestamp\":" + System.currentTimeMillis()
                + ",\"profileId\":\"" + profileId + "\",\"profileName\":\"" + name + "\""
                + ",\"textures\":{\"SKIN\":{\"url\":\"" + skinUrl + "\"}}}";
    }
}
