// Stand-in for Minecraft's Heightmap (class_2902): only its Type enum.
package net.minecraft;

public final class class_2902 {
    public enum class_2903 {
        field_13197 // MOTION_BLOCKING
    }
}
