// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers, and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /** Returns false, keeping the first, when a receiver is already registered for the id. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Encodes and decodes the payload with its server-to-client codec, then hands it to the client's
     * receiver when the player is the one the stand-in client is attached to. Other players have no
     * client with the mod, so nothing is delivered to them.
     */
    public static void send(class_3222 player, class_8710 payload) {
        // Unlike Fabric, which queues the packet on the player's connection, this stub encodes at
        // once and runs the client receiver on the calling thread.
        class_8710 decoded = PayloadTypeRegistry.playS2C().transfer(payload);
        class_310 client = class_310.method_1551();
        if (client == null || !client.isAttachedTo(player)) {
            return;
        }
        ClientPlayNetworking.receiveStandIn(client, decoded);
    }

    /** Stand-in delivery of a decoded client-to-server payload to its receiver. */
    public static void receiveStandIn(MinecraftServer server, class_3222 player, class_8710 payload) {
        PlayPayloadHandler<?> handler = RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            throw new IllegalStateException("No server receiver for payload " + payload.method_56479().id());
        }
        dispatch(handler, payload, new StandInContext(player, server));
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> void dispatch(PlayPayloadHandler<T> handler, class_8710 payload,
                                                        Context context) {
        handler.receive((T) payload, context);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }

    private record StandInContext(class_3222 player, MinecraftServer server) implements Context {
    }
}
