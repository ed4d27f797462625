// Stand-in for Minecraft's Direction (class_2350).
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0), // DOWN
    field_11036(0, 1, 0),  // UP
    field_11043(0, 0, -1), // NORTH
    field_11035(0, 0, 1),  // SOUTH
    field_11039(-1, 0, 0), // WEST
    field_11034(1, 0, 0);  // EAST

    public final int dx, dy, dz;

    class_2350(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    public class_2350 method_10153() {
        for (class_2350 d : values()) if (d.dx == -dx && d.dy == -dy && d.dz == -dz) return d;
        return this;
    }

    /** rotateYClockwise: north -> east -> south -> west. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            // Up and down come back unchanged here; Minecraft throws IllegalStateException for
            // them.
            default -> this;
        };
    }

    public class_2350 method_10160() { return method_10170().method_10153(); }

    /** The horizontal direction a yaw faces (0 = south, 90 = west). */
    public static class_2350 fromYaw(float yaw) {
        int q = Math.floorMod(Math.round(yaw / 90f), 4);
        return new class_2350[]{field_11035, field_11039, field_11043, field_11034}[q];
    }
}
