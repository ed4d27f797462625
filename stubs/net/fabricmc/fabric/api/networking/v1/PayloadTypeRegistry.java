// Stand-in for Fabric API's PayloadTypeRegistry: one id -> codec table per direction (client-to-server, server-to-client).
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry("client-to-server");
    private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry("server-to-client");

    private final String direction;
    private final Map<class_8710.class_9154<?>, class_9139<? super class_2540, ? extends class_8710>> codecs =
            new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return PLAY_S2C;
    }

    /** An id may be registered once per direction. */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Payload " + id.id() + " is already registered " + direction);
        }
    }

    /**
     * Stand-in for the wire: encodes the payload with the codec registered for its id into a fresh
     * byte buffer and returns what the codec decodes from it. Every byte written must be read back.
     */
    public class_8710 transfer(class_8710 payload) {
        class_8710.class_9154<? extends class_8710> id = payload.method_56479();
        class_9139<? super class_2540, ? extends class_8710> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalStateException("Payload " + id.id() + " is not registered " + direction);
        }
        ByteBuf raw = Unpooled.buffer();
        try {
            class_2540 buf = new class_2540(raw);
            encode(codec, buf, payload);
            class_8710 decoded = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + id.id() + " left " + buf.readableBytes()
                        + " bytes unread after decoding");
            }
            return decoded;
        } finally {
            raw.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void encode(class_9139<? super class_2540, T> codec, class_2540 buf, Object payload) {
        codec.encode(buf, (T) payload);
    }
}
