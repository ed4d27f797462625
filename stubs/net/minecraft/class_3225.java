// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): breaking blocks and using
// items on blocks (placing, tilling, sowing, lighting a portal).
package net.minecraft;

public class class_3225 {
    private final class_3222 player;

    public class_3225(class_3222 player) { this.player = player; }

    /** processBlockBreakingAction: breaking takes the time the caller waits, so nothing happens here. */
    public void method_14263(class_2338 pos, class_2846.class_2847 action, class_2350 side, int worldHeight, int sequence) {}

    /** tryBreakBlock: the block becomes air and drops what the held tool earns from it. */
    public boolean method_14266(class_2338 pos) {
        class_1937 world = player.method_73183();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215() || state.method_26214(world, pos) < 0) return false;
        // Drops come whatever the game mode here; Minecraft drops nothing when a creative player
        // breaks a block.
        world.breakBlock(pos, player.method_6047());
        return true;
    }

    /** interactBlock with the held stack on the clicked face. */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_2338 pos = hit.blockPos();
        class_2680 clicked = world.method_8320(pos);
        // An empty hand passes at once here; Minecraft still lets the clicked block react to an
        // empty hand, as a door opens.
        if (stack.method_7960()) return class_1269.PASS;
        String id = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        boolean airAbove = world.method_8320(pos.method_10084()).method_26215();
        if (id.endsWith("_hoe")) {
            if ((clicked.method_27852(class_2246.field_10566) || clicked.method_27852(class_2246.field_10219)) && airAbove) {
                world.setBlockState(pos, class_2246.field_10362.getDefaultState());
                return class_1269.field_5812;
            }
            return class_1269.PASS;
        }
        if (id.equals("flint_and_steel")) {
            return world.tryLightPortal(pos.method_10093(hit.side())) ? class_1269.field_5812 : class_1269.PASS;
        }
        class_2248 block = class_2248.method_9503(stack.method_7909());
        if (block == class_2246.field_10124) return class_1269.PASS;
        if (block instanceof class_2302) {
            // Seeds go on farmland only, in the block above it.
            if (!clicked.method_27852(class_2246.field_10362) || !airAbove) return class_1269.PASS;
            world.setBlockState(pos.method_10084(), block.getDefaultState());
        } else {
            class_2338 target = pos.method_10093(hit.side());
            class_2680 there = world.method_8320(target);
            if (!there.method_26215() && there.method_51367()) return class_1269.FAIL;
            if (world.entityInside(target)) return class_1269.FAIL;
            world.setBlockState(target, block.getDefaultState());
        }
        stack.method_7934(1);
        return class_1269.field_5812;
    }
}
