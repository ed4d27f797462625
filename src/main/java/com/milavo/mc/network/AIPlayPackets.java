/*
 * Defines the custom payloads that pass between the AI UI on the client and the server, each a
 * record with a codec built from one entry per component plus its constructor. Two payloads go
 * client to server: an action request carrying an action number, a flag, a target name and a
 * nested settings record, and a plain command string. One payload goes server to client: a
 * snapshot with the opOnly flag and a list of per-AI summaries. registerPayloadTypes has to run
 * before any of them is sent or received, so each type id is tied to its codec for its direction.
 */
package com.milavo.mc.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * AI Play 网络协议定义。
 * 当前协议 ID 前缀: aiplay/ui_
 */
public final class AIPlayPackets {

    /**
     * Every payload id is this prefix plus a suffix, giving aiplay/ui_action, aiplay/ui_cmd and
     * aiplay/ui_snapshot.
     */
    private static final String ID_PREFIX = "aiplay/ui_";

    private AIPlayPackets() {}

    /* ==================== 客户端 -> 服务器: 动作请求 ==================== */

    /** 动作编号 */
    public static final int ACTION_REQUEST = 0;
    /**
     * Only the integer travels in UiActionPacket.action, so client and server must agree on these
     * values; ACTION_REQUEST is 0 and the rest count up to 6.
     */
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_SPAWN = 3;
    public static final int ACTION_DESPAWN = 4;
    public static final int ACTION_OP = 5;
    public static final int ACTION_RELOAD = 6;

    /** 创建/修改 AI 所需的设置 */
    public record UiSettings(
            String skin, String apiKey, String baseUrl, String model,
            String respawnMode, boolean replyToAll, boolean autoSpawn
    ) {
        /**
         * Seven components in record order: the five String fields share one codec entry type and
         * the two booleans another, then the canonical constructor rebuilds the record.
         */
        public static final class_9139<class_2540, UiSettings> CODEC = class_9139.method_64265(
                class_9135.field_48554, UiSettings::skin,
                class_9135.field_48554, UiSettings::apiKey,
                class_9135.field_48554, UiSettings::baseUrl,
                class_9135.field_48554, UiSettings::model,
                class_9135.field_48554, UiSettings::respawnMode,
                class_9135.field_48547, UiSettings::replyToAll,
                class_9135.field_48547, UiSettings::autoSpawn,
                UiSettings::new
        );
    }

    /** 客户端 UI 操作请求 */
    public record UiActionPacket(int action, boolean opValue, String name, UiSettings settings)
            implements class_8710 {
        /**
         * Client-to-server id aiplay/ui_action.
         */
        public static final class_8710.class_9154<UiActionPacket> TYPE = class_8710.method_56483(ID_PREFIX + "action");
        /**
         * settings is encoded in every action packet whatever the action number is, so a sender
         * fills it in even when the action only needs name.
         */
        public static final class_9139<class_2540, UiActionPacket> CODEC = class_9139.method_56905(
                class_9135.field_48550, UiActionPacket::action,
                class_9135.field_48547, UiActionPacket::opValue,
                class_9135.field_48554, UiActionPacket::name,
                UiSettings.CODEC, UiActionPacket::settings,
                UiActionPacket::new
        );

        /**
         * Returns the shared TYPE constant so the payload maps to the codec registered for it.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** 客户端发送的命令输入 */
    public record CommandPacket(String command) implements class_8710 {
        /**
         * Client-to-server id aiplay/ui_cmd, carrying the typed command text as one string.
         */
        public static final class_8710.class_9154<CommandPacket> TYPE = class_8710.method_56483(ID_PREFIX + "cmd");
        public static final class_9139<class_2540, CommandPacket> CODEC = class_9139.method_56434(
                class_9135.field_48554, CommandPacket::command,
                CommandPacket::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /* ==================== 服务器 -> 客户端: 列表数据 ==================== */

    /** AI 列表中的一条摘要信息 */
    public record AiInfo(
            String name, String skin, String creator,
            boolean online, boolean autoSpawn, boolean replyToAll
    ) {
        /**
         * Six components in record order, three strings then three booleans; reordering them here
         * changes the wire layout for both sides.
         */
        public static final class_9139<class_2540, AiInfo> CODEC = class_9139.method_58025(
                class_9135.field_48554, AiInfo::name,
                class_9135.field_48554, AiInfo::skin,
                class_9135.field_48554, AiInfo::creator,
                class_9135.field_48547, AiInfo::online,
                class_9135.field_48547, AiInfo::autoSpawn,
                class_9135.field_48547, AiInfo::replyToAll,
                AiInfo::new
        );
    }

    /** AI 列表快照 */
    public record UiSnapshotPacket(boolean opOnly, List<AiInfo> ais) implements class_8710 {
        /**
         * Server-to-client id aiplay/ui_snapshot.
         */
        public static final class_8710.class_9154<UiSnapshotPacket> TYPE = class_8710.method_56483(ID_PREFIX + "snapshot");
        /**
         * The summary list is written as a collection of AiInfo entries and read back into a new
         * ArrayList.
         */
        public static final class_9139<class_2540, UiSnapshotPacket> CODEC = class_9139.method_56435(
                class_9135.field_48547, UiSnapshotPacket::opOnly,
                class_9135.method_56376(ArrayList::new, AiInfo.CODEC), UiSnapshotPacket::ais,
                UiSnapshotPacket::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /* ==================== 注册 ==================== */

    /** 注册全部网络载荷类型。*/
    public static void registerPayloadTypes() {
        // The action and command payloads are registered client-to-server and the snapshot
        // server-to-client, so each is only decodable in that one direction.
        PayloadTypeRegistry.playC2S().register(UiActionPacket.TYPE, UiActionPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(CommandPacket.TYPE, CommandPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(UiSnapshotPacket.TYPE, UiSnapshotPacket.CODEC);
    }
}
