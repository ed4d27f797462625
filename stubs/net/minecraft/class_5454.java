// Stand-in for Minecraft's TeleportTarget (class_5454): a world and a position.
package net.minecraft;

public record class_5454(class_3218 world, class_243 pos) {}
