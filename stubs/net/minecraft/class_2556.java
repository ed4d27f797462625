// Stand-in for Minecraft's MessageType (class_2556): only its Parameters record.
package net.minecraft;

public final class class_2556 {
    public record class_7602(String type, class_2561 name) {}
}
