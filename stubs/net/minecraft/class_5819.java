// Stand-in for Minecraft's Random (class_5819).
package net.minecraft;

import java.util.Random;

public class class_5819 {
    /**
     * Always unseeded here, while Minecraft's Random can be created from a seed.
     */
    private final Random random = new Random();

    public int method_43048(int bound) { return random.nextInt(bound); }

    public double method_43058() { return random.nextDouble(); }
}
