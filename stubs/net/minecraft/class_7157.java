// Stand-in for Minecraft's CommandRegistryAccess (class_7157): carries nothing here.
package net.minecraft;

public class class_7157 {
}
