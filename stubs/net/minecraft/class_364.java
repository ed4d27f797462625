// Stand-in for Minecraft's Element (class_364): marks what a screen can hold as a widget.
package net.minecraft;

/**
 * Empty here; Minecraft's Element declares input-handling methods.
 */
public interface class_364 {
}
