// Stand-in for Minecraft's CustomPayload (class_8710): a packet body that knows its id.
package net.minecraft;

public interface class_8710 {

    class_9154<? extends class_8710> method_56479();

    /** id(String): an Id in the "minecraft" namespace unless the string names one. */
    static <T extends class_8710> class_9154<T> method_56483(String id) {
        // Parses any namespace here; Minecraft's id(String) always uses minecraft.
        return new class_9154<>(class_2960.method_60654(id));
    }

    /** CustomPayload.Id: the payload type's identifier. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
