// Stand-in for Minecraft's World (class_1937): flat terrain plus changed blocks, block entities,
// entities, time of day, crop growth and portal lighting.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("overworld"));
    public static final class_5321<class_1937> NETHER = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("the_nether"));
    /** Terrain surface: the top ground block is at this y. */
    public static final int SURFACE_Y = 63;

    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> changed = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final Random random = new Random();
    private final class_5455 registries = new class_5455();
    private long time;
    private int topChangedY = SURFACE_Y;

    public class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    public class_5321<class_1937> method_27983() { return key; }
    public MinecraftServer method_8503() { return server; }
    public long method_8532() { return time; }
    public void setTimeOfDay(long t) { time = t; }
    public ServerRecipeManager method_64577() { return ServerRecipeManager.get(); }
    public class_5455 method_30349() { return registries; }

    private boolean isNether() { return key.equals(NETHER); }

    /** Flat terrain: bedrock at 0, stone (netherrack in the nether) up to 60, dirt, grass on top. */
    private class_2680 terrain(int y) {
        if (y < 0 || y > SURFACE_Y) return class_2246.field_10124.getDefaultState();
        if (y == 0) return class_2246.BEDROCK.getDefaultState();
        if (isNether()) return class_2246.field_10515.getDefaultState();
        if (y <= 60) return class_2246.field_10340.getDefaultState();
        return (y < SURFACE_Y ? class_2246.field_10566 : class_2246.field_10219).getDefaultState();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = changed.get(pos);
        return s != null ? s : terrain(pos.method_10264());
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    /**
     * No neighbors are updated and no flags are taken, unlike Minecraft's setBlockState.
     */
    public void setBlockState(class_2338 pos, class_2680 state) {
        pos = new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
        changed.put(pos, state);
        topChangedY = Math.max(topChangedY, pos.method_10264());
        // The old block entity is removed and a new one made even when the block stays the same,
        // so a container's contents are lost; Minecraft keeps the block entity when the new state
        // is of the same block.
        blockEntities.remove(pos);
        class_2586 be = state.method_26204().createBlockEntity(pos);
        if (be != null) blockEntities.put(pos, be);
    }

    /** Breaks a block to air and drops what the tool earns, plus a block entity's contents. */
    public void breakBlock(class_2338 pos, class_1799 tool) {
        class_2680 state = method_8320(pos);
        List<class_1799> drops = new ArrayList<>(state.getDrops(tool));
        if (method_8321(pos) instanceof class_1263 inv) {
            for (int i = 0; i < inv.method_5439(); i++) drops.add(inv.method_5438(i));
        }
        setBlockState(pos, class_2246.field_10124.getDefaultState());
        for (class_1799 drop : drops) {
            if (!drop.method_7960()) {
                // Every drop appears at the same point, where Minecraft offsets each one randomly
                // within the block.
                class_1542 item = new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5, drop);
                item.pickupDelay = 10;
                addEntity(item);
            }
        }
    }

    /** getTopY(MOTION_BLOCKING): the y above the highest solid block of a column. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        // The heightmap type is ignored here; Minecraft's result depends on it.
        for (int y = topChangedY + 1; y >= 0; y--) {
            class_2680 s = method_8320(new class_2338(x, y, z));
            if (!s.method_26215() && s.method_51367()) return y + 1;
        }
        return 0;
    }

    public void addEntity(class_1297 e) {
        if (!entities.contains(e)) entities.add(e);
    }

    public void removeEntity(class_1297 e) { entities.remove(e); }

    public List<class_1297> getEntities() { return new ArrayList<>(entities); }

    /** getOtherEntities */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && !e.method_31481() && e.method_5829().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }

    /** Whether a living entity stands in the block cell (blocks cannot be placed there). */
    public boolean entityInside(class_2338 pos) {
        class_238 cell = new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
        return !method_8333(null, cell, e -> e instanceof class_1309 && e.method_5805()).isEmpty();
    }

    /**
     * Lights a portal from the air block above an obsidian frame's bottom: the inside, 2 wide and
     * 3 high along x or z, fills with nether_portal when the frame around it is whole.
     */
    public boolean tryLightPortal(class_2338 inside) {
        // Only a 2-wide, 3-high inside is found here; Minecraft also lights larger frames, up to
        // 21 blocks each way.
        for (class_2350 along : new class_2350[]{class_2350.field_11034, class_2350.field_11035}) {
            for (int shift = 0; shift <= 1; shift++) {
                class_2338 base = inside.method_10079(along, -shift);
                if (frameAround(base, along)) {
                    for (int w = 0; w < 2; w++)
                        for (int h = 0; h < 3; h++)
                            setBlockState(base.method_10079(along, w).method_10069(0, h, 0), class_2246.NETHER_PORTAL.getDefaultState());
                    return true;
                }
            }
        }
        return false;
    }

    private boolean frameAround(class_2338 base, class_2350 along) {
        for (int w = 0; w < 2; w++) {
            for (int h = 0; h < 3; h++) {
                if (!method_8320(base.method_10079(along, w).method_10069(0, h, 0)).method_26215()) return false;
            }
            if (!isObsidian(base.method_10079(along, w).method_10069(0, -1, 0))) return false;
            if (!isObsidian(base.method_10079(along, w).method_10069(0, 3, 0))) return false;
        }
        for (int h = 0; h < 3; h++) {
            if (!isObsidian(base.method_10079(along, -1).method_10069(0, h, 0))) return false;
            if (!isObsidian(base.method_10079(along, 2).method_10069(0, h, 0))) return false;
        }
        return true;
    }

    private boolean isObsidian(class_2338 pos) { return method_8320(pos).method_27852(class_2246.field_10540); }

    /** One game tick: time, entities, block entities, and random ticks of crops (3 in 4096 ticks each, the default speed). */
    public void tick() {
        time++;
        for (class_1297 e : getEntities()) {
            if (!e.method_31481()) e.method_5773();
        }
        for (class_2586 be : new ArrayList<>(blockEntities.values())) be.tick(this);
        // Only crop blocks get random ticks here; Minecraft random-ticks every block that uses
        // them, such as grass and leaves.
        for (Map.Entry<class_2338, class_2680> e : new ArrayList<>(changed.entrySet())) {
            if (e.getValue().method_26204() instanceof class_2302 && random.nextInt(4096) < 3) {
                e.getValue().method_26204().randomTick(this, e.getKey(), e.getValue());
            }
        }
    }
}
