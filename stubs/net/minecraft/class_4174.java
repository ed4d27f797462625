// Stand-in for Minecraft's FoodComponent (class_4174): hunger points and saturation of a food.
package net.minecraft;

/**
 * Lacks Minecraft's canAlwaysEat flag.
 */
public record class_4174(int nutrition, float saturation) {
}
