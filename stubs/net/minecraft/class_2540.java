// Stand-in for Minecraft's PacketByteBuf (class_2540): VarInt, boolean and UTF-8 string I/O over a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    /** Seven bits per byte, low bits first; the high bit says another byte follows (at most 5 bytes). */
    public class_2540 writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public class_2540 writeBoolean(boolean value) {
        buf.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    /** The UTF-8 byte count as a VarInt, then the bytes. */
    public class_2540 writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String readString() {
        int length = readVarInt();
        // Only the readable bytes are checked here; Minecraft also caps strings at 32767
        // characters.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalStateException("String length " + length + " does not fit in the "
                    + buf.readableBytes() + " readable bytes");
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
