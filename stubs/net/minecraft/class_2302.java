// Stand-in for Minecraft's CropBlock (class_2302): a crop growing from age 0 to 7, dropping its crop and seeds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class class_2302 extends class_2248 {
    public static final int MAX_AGE = 7;

    private final class_2680[] states = new class_2680[MAX_AGE + 1];
    private final String seedsId;
    private final String cropId;

    /** seedsId is the item that plants it (its block item), cropId what a mature crop gives. */
    public class_2302(String id, String seedsId, String cropId) {
        super(id, 0.0f, false);
        this.seedsId = seedsId;
        this.cropId = cropId;
        states[0] = getDefaultState();
        for (int age = 1; age <= MAX_AGE; age++) states[age] = new class_2680(this, age);
    }

    /** isMature */
    public boolean method_9825(class_2680 state) { return state.getAge() >= MAX_AGE; }

    public class_1792 getSeedsItem() { return class_1802.byId(seedsId); }

    public class_1792 getCropItem() { return class_1802.byId(cropId); }

    @Override
    public int getMaxAge() { return MAX_AGE; }

    @Override
    class_2680 stateForAge(int age) { return states[age]; }

    /** Grows one age, 1 random tick in 26 (the chance on dry farmland). */
    @Override
    public void randomTick(class_1937 world, class_2338 pos, class_2680 state) {
        // Light is not checked; vanilla crops grow only at light level 9 or more, and faster on
        // moist farmland.
        if (state.getAge() < MAX_AGE && ThreadLocalRandom.current().nextInt(26) == 0) world.setBlockState(pos, state.withAge(state.getAge() + 1));
    }

    /**
     * Young: one seed item. Mature: the crop plus 1-2 seeds (wheat, beetroot), or 2-4 of the crop
     * when the crop is its own seed (carrot, potato).
     */
    @Override
    public List<class_1799> getDrops(class_2680 state, class_1799 tool) {
        List<class_1799> drops = new ArrayList<>();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (!method_9825(state)) {
            drops.add(new class_1799(getSeedsItem(), 1));
        } else if (cropId.equals(seedsId)) {
            drops.add(new class_1799(getCropItem(), 2 + random.nextInt(3)));
        } else {
            drops.add(new class_1799(getCropItem(), 1));
            drops.add(new class_1799(getSeedsItem(), 1 + random.nextInt(2)));
        }
        return drops;
    }
}
