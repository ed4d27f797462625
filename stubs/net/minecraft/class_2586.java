// Stand-in for Minecraft's BlockEntity (class_2586): extra data held by a block, ticked by its world.
package net.minecraft;

public class class_2586 {
    public class_2586(class_2338 pos) {}

    /** Called by the world once per tick; nothing happens by default. */
    public void tick(class_1937 world) {
    }
}
