// Stand-in for Minecraft's AbstractFurnaceBlockEntity (class_2609): slot 0 input, 1 fuel, 2 output; smelts over ticks.
package net.minecraft;

import java.util.Optional;

public class class_2609 extends class_2586 implements class_1263 {
    public static final int INPUT = 0;
    public static final int FUEL = 1;
    public static final int OUTPUT = 2;

    private final class_2371<class_1799> stacks = class_2371.ofSize(3, class_1799.field_8037);
    private int burnTime;
    private int cookTime;
    private int cookTimeTotal = 200;

    public class_2609(class_2338 pos) { super(pos); }

    @Override
    public int method_5439() { return stacks.size(); }

    @Override
    public class_1799 method_5438(int slot) { return stacks.get(slot); }

    @Override
    public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); }

    /** Ticks one fuel item burns: 0 for items that are not fuel. */
    public static int getFuelTime(class_1799 stack) {
        // Only the items named below count as fuel here. Minecraft's fuel table has many more,
        // such as lava buckets, blaze rods, coal blocks and every sapling.
        if (stack.method_7960()) return 0;
        class_1792 item = stack.method_7909();
        String id = item.getId();
        if (id.equals("coal") || id.equals("charcoal")) return 1600;
        if (item instanceof class_1747 blockItem) {
            class_2248 block = blockItem.getBlock();
            if (block.isIn(class_3481.field_15475) || block.isIn(class_3481.field_15471)) return 300;
            if (id.equals("crafting_table") || id.equals("chest") || id.equals("trapped_chest")
                    || id.equals("barrel") || id.equals("bookshelf")) return 300;
        }
        if (id.startsWith("wooden_")) return 200;
        if (id.equals("stick") || id.equals("oak_sapling")) return 100;
        return 0;
    }

    /**
     * While the input has a smelting recipe whose result fits the output slot: burns a fuel item
     * when the last one is used up, and after cookTimeTotal burning ticks moves one result into
     * the output slot.
     */
    @Override
    public void tick(class_1937 world) {
        // Unlike Minecraft's furnace, this tick never records the recipes used, so no experience
        // builds up, and it never changes the block's lit state.
        if (burnTime > 0) burnTime--;
        class_1799 input = stacks.get(INPUT);
        class_1799 result = class_1799.field_8037;
        if (!input.method_7960()) {
            class_9696 recipeInput = new class_9696(input);
            Optional<class_8786<class_3861>> recipe = world.method_64577()
                    .method_8132(class_3956.field_17546, recipeInput, world);
            if (recipe.isPresent()) {
                result = recipe.get().comp_1933().method_59998(recipeInput, world.method_30349());
                cookTimeTotal = recipe.get().comp_1933().getCookTime();
            }
        }
        boolean canSmelt = !result.method_7960() && fits(result);
        if (burnTime <= 0 && canSmelt) {
            class_1799 fuel = stacks.get(FUEL);
            int time = getFuelTime(fuel);
            if (time > 0) {
                burnTime = time;
                fuel.method_7934(1);
                if (fuel.method_7960()) stacks.set(FUEL, class_1799.field_8037);
            }
        }
        if (burnTime > 0 && canSmelt) {
            if (++cookTime >= cookTimeTotal) {
                cookTime = 0;
                class_1799 output = stacks.get(OUTPUT);
                if (output.method_7960()) stacks.set(OUTPUT, result.method_7972());
                else output.method_7933(result.method_7947());
                input.method_7934(1);
                if (input.method_7960()) stacks.set(INPUT, class_1799.field_8037);
            }
        } else if (!canSmelt) {
            cookTime = 0;
        } else {
            cookTime = Math.max(0, cookTime - 2);
        }
    }

    private boolean fits(class_1799 result) {
        class_1799 output = stacks.get(OUTPUT);
        if (output.method_7960()) return true;
        return output.method_31574(result.method_7909())
                && output.method_7947() + result.method_7947() <= output.method_7914();
    }
}
