// Stand-in for Minecraft's HungerManager (class_1702): food level 0-20.
package net.minecraft;

/**
 * Nothing here drains food; Minecraft's hunger falls with exhaustion.
 */
public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0f;

    public int method_7586() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
    public boolean method_7587() { return foodLevel < 20; }

    /** eat(FoodComponent) */
    public void method_7579(class_4174 food) {
        setFoodLevel(foodLevel + food.nutrition());
        saturation = Math.min(foodLevel, saturation + food.saturation());
    }
}
