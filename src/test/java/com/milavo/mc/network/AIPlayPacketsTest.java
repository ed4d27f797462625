/*
 * Checks that each payload in AIPlayPackets comes back equal after its CODEC encodes it and then
 * decodes it. roundTrip writes a value into a fresh netty buffer wrapped in class_2540 and reads
 * it back from the same buffer. It then asserts that no bytes are left, so an encoder that writes
 * more than its decoder reads fails even when the decoded value happens to match.
 */
package com.milavo.mc.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

/** Each payload comes back equal from its codec over a real byte buffer. */
class AIPlayPacketsTest {

    private static <T> T roundTrip(class_9139<class_2540, T> codec, T value) {
        ByteBuf raw = Unpooled.buffer();
        try {
            class_2540 buf = new class_2540(raw);
            codec.encode(buf, value);
            T back = codec.decode(buf);
            assertEquals(0, buf.readableBytes(), "bytes left unread");
            return back;
        } finally {
            // Unpooled buffers are reference-counted, so releasing in finally frees the buffer
            // even when the encode, the decode or an assertion throws.
            raw.release();
        }
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        // Distinct values in every slot (and non-ASCII text), so a swapped or mis-sized field shows.
        AIPlayPackets.UiActionPacket action = new AIPlayPackets.UiActionPacket(AIPlayPackets.ACTION_CREATE, true,
                "机器人_1", new AIPlayPackets.UiSettings("alex.png", "sk-密钥", "http://127.0.0.1:1/v1",
                        "qwen-plus", "death", false, true));
        // assertEquals relies on the payload's equals, so the round trip only shows a field as
        // lost if equals compares that field.
        assertEquals(action, roundTrip(AIPlayPackets.UiActionPacket.CODEC, action));

        AIPlayPackets.CommandPacket command = new AIPlayPackets.CommandPacket("aiplayminecraft create Bob no 钥匙");
        assertEquals(command, roundTrip(AIPlayPackets.CommandPacket.CODEC, command));

        AIPlayPackets.UiSnapshotPacket snapshot = new AIPlayPackets.UiSnapshotPacket(true, List.of(
                new AIPlayPackets.AiInfo("Ann", "ann.png", "Steve", true, false, false),
                new AIPlayPackets.AiInfo("Bo", "no(创建者皮肤)", "Alex", false, true, false),
                new AIPlayPackets.AiInfo("Cy", "(默认)", "Zed", false, false, true)));
        assertEquals(snapshot, roundTrip(AIPlayPackets.UiSnapshotPacket.CODEC, snapshot));
        // An empty list with false checks the zero-length case: the count alone must encode and
        // decode, leaving no stray bytes.
        AIPlayPackets.UiSnapshotPacket empty = new AIPlayPackets.UiSnapshotPacket(false, List.of());
        assertEquals(empty, roundTrip(AIPlayPackets.UiSnapshotPacket.CODEC, empty));
    }
}
