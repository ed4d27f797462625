// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /** Returns false, keeping the first, when a receiver is already registered for the id. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Encodes and decodes the payload with its client-to-server codec and hands it to the server's
     * receiver, with the server player this client is attached to.
     */
    public static void send(class_8710 payload) {
        // Unlike Fabric, which writes the packet to the connection and returns, this stub runs the
        // server's receiver on the calling thread before returning.
        class_310 client = class_310.method_1551();
        class_3222 player = client == null ? null : client.getStandInPlayer();
        if (player == null) {
            throw new IllegalStateException("Cannot send payload " + payload.method_56479().id()
                    + ": the client is not connected to a server");
        }
        class_8710 decoded = PayloadTypeRegistry.playC2S().transfer(payload);
        ServerPlayNetworking.receiveStandIn(client.getStandInServer(), player, decoded);
    }

    /** Stand-in delivery of a decoded server-to-client payload to its receiver. */
    public static void receiveStandIn(class_310 client, class_8710 payload) {
        PlayPayloadHandler<?> handler = RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            throw new IllegalStateException("No client receiver for payload " + payload.method_56479().id());
        }
        dispatch(handler, payload, new StandInContext(client));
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
        class_310 client();
    }

    private record StandInContext(class_310 client) implements Context {
    }
}
