// Stand-in for Minecraft's Position (class_2374).
package net.minecraft;

public interface class_2374 {
    double getPosX();
    double getPosY();
    double getPosZ();
}
