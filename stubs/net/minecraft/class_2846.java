// Stand-in for Minecraft's PlayerActionC2SPacket (class_2846): only its Action enum.
package net.minecraft;

public final class class_2846 {
    public enum class_2847 {
        field_12968, // START_DESTROY_BLOCK
        field_12971 // ABORT_DESTROY_BLOCK
    }
}
