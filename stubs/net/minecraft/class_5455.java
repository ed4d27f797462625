// Stand-in for Minecraft's DynamicRegistryManager (class_5455): carries nothing; recipes ignore it.
package net.minecraft;

public class class_5455 {
}
