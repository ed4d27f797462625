// Stand-in for Minecraft's BlockEntity (class_2586): extra data held by a block at a position.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;

    public class_2586(class_2338 pos) { this.pos = pos; }

    public class_2338 getPos() { return pos; }

    /** Called by the world once per tick; nothing happens by default. */
    public void tick(class_1937 world) {
    }
}
