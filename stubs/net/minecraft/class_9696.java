// Stand-in for Minecraft's SingleStackRecipeInput (class_9696): the one input stack of a furnace.
package net.minecraft;

public record class_9696(class_1799 item) implements class_9695 {
    @Override
    public class_1799 getStack(int slot) { return slot == 0 ? item : class_1799.field_8037; }

    @Override
    public int size() { return 1; }
}
