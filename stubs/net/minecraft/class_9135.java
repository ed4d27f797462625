// Stand-in for Minecraft's PacketCodecs (class_9135): the basic codecs and the collection codec.
package net.minecraft;

import java.util.Collection;
import java.util.function.IntFunction;

public final class class_9135 {
    /** STRING: VarInt UTF-8 byte count, then the bytes. */
    public static final class_9139<class_2540, String> field_48554 = new class_9139<>() {
        @Override
        public String decode(class_2540 buf) {
            return buf.readString();
        }

        @Override
        public void encode(class_2540 buf, String value) {
            buf.writeString(value);
        }
    };

    /** BOOL: one byte. */
    public static final class_9139<class_2540, Boolean> field_48547 = new class_9139<>() {
        @Override
        public Boolean decode(class_2540 buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(class_2540 buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    /** VAR_INT: 1 to 5 bytes. */
    public static final class_9139<class_2540, Integer> field_48550 = new class_9139<>() {
        @Override
        public Integer decode(class_2540 buf) {
            return buf.readVarInt();
        }

        @Override
        public void encode(class_2540 buf, Integer value) {
            buf.writeVarInt(value);
        }
    };

    /** collection: the element count as a VarInt, then each element; decoding fills factory.apply(count). */
    public static <B extends class_2540, V, C extends Collection<V>> class_9139<B, C> method_56376(
            IntFunction<C> factory, class_9139<? super B, V> elementCodec) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                int count = buf.readVarInt();
                if (count < 0) {
                    throw new IllegalStateException("Negative collection size " + count);
                }
                // The factory receives the full count sent. Minecraft instead caps the size it
                // passes to the factory at 65536, so a large count cannot pre-size a huge
                // collection before any element is read.
                C collection = factory.apply(count);
                for (int i = 0; i < count; i++) {
                    collection.add(elementCodec.decode(buf));
                }
                return collection;
            }

            @Override
            public void encode(B buf, C value) {
                buf.writeVarInt(value.size());
                for (V element : value) {
                    elementCodec.encode(buf, element);
                }
            }
        };
    }
}
