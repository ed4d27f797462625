// Stand-in for Minecraft's DisconnectionInfo (class_9812): the reason shown on disconnect.
package net.minecraft;

public record class_9812(class_2561 reason) {}
