// Stand-in for Minecraft's ActionResult (class_1269): compared by identity.
package net.minecraft;

public class class_1269 {
    public static final class_9860 field_5812 = new class_9860("SUCCESS");
    public static final class_9860 field_21466 = new class_9860("CONSUME");
    public static final class_1269 PASS = new class_1269("PASS");
    public static final class_1269 FAIL = new class_1269("FAIL");

    private final String name;

    private class_1269(String name) { this.name = name; }

    @Override
    public String toString() { return name; }

    /**
     * No swing source or item context, unlike Minecraft's Success record.
     */
    public static final class class_9860 extends class_1269 {
        private class_9860(String name) { super(name); }
    }
}
