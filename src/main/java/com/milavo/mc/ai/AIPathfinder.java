/*
 * Finds a walking route for an AI between two block positions using A* search over standing
 * positions. Each step moves one cell in one of eight horizontal directions and may climb one
 * block or drop up to three. findPath keeps an open heap ordered by f, a best-cost map and a
 * came-from map; stale heap entries are skipped, and getting close enough to the goal rebuilds the
 * route from the came-from links. Search is bounded by a node count and by a box around the start.
 */
package com.milavo.mc.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * 简化 A* 寻路（3D 网格 + 8 邻接），服务于 AI 在服务器世界里真实走动的导航需求。
 * 设计要点：
 * - 节点 = 站立位置（脚部/头部空间非实心，脚下实心）；每步可上一格或下至多三格，高差与水平范围有上限；
 * - 欧氏距离启发 + open heap 驱动，访问节点数有上限；
 * - 仅返回路径的后继部分（起点之后的节点），调用方拿到后直接沿着走；目标本身不可站立时改用其四周一格内的可站立点。
 */
public class AIPathfinder {
    /**
     * Counts polls from the heap, stale ones included; when the budget runs out the result is an
     * empty list.
     */
    private static final int MAX_NODES = 12_000;
    /**
     * Both limits are measured from the start position, not from the goal.
     */
    private static final int MAX_RADIUS_XZ = 48;
    private static final int MAX_Y_DELTA = 16;

    // 四联通 + 对角 = 八邻接（评估时对角走代价 1.41）
    private static final int[] DX = { -1, 1, 0, 0, -1, 1, -1, 1 };
    private static final int[] DZ = { 0, 0, -1, 1, -1, 1, 1, -1 };
    /**
     * Indexes line up with DX and DZ; findAdjacentStandable reads only the first four, straight
     * offsets.
     */
    private static final double[] COST = { 1.0, 1.0, 1.0, 1.0, 1.414, 1.414, 1.414, 1.414 };

    private AIPathfinder() {}

    /**
     * @return 从起点之后到终点的序列；空列表表示已在目标或不可达
     */
    public static List<class_2338> findPath(class_3218 level, class_2338 start, class_2338 goal) {
        if (start.equals(goal)) return List.of();
        if (!isWalkable(level, goal)) {
            // 目标方块本身非站立点：找周围一格内可站立点
            class_2338 adj = findAdjacentStandable(level, goal);
            if (adj == null) return List.of();
            goal = adj;
        }
        PriorityQueue<Node> open = new PriorityQueue<>(
                Comparator.comparingDouble(n -> n.f));
        Map<class_2338, Double> best = new HashMap<>();
        Map<class_2338, class_2338> came = new HashMap<>();
        open.add(new Node(start, 0, h(start, goal)));
        best.put(start, 0.0);

        int visited = 0;
        // visited++ is checked before each poll, so at most MAX_NODES entries are examined.
        while (!open.isEmpty() && visited++ < MAX_NODES) {
            Node cur = open.poll();
            // A node whose g exceeds the best recorded cost for its position is an outdated
            // duplicate. The small tolerance keeps floating-point error from dropping the current
            // entry.
            if (cur.g > best.getOrDefault(cur.pos, Double.MAX_VALUE) + 1e-4) continue;
            // Reaching counts as within 1 block horizontally and 2 vertically, so the path can end
            // next to the goal rather than on it.
            if (reached(cur.pos, goal)) {
                return rebuild(came, start, cur.pos);
            }
            for (int i = 0; i < 8; i++) {
                class_2338 next = new class_2338(cur.pos.method_10263() + DX[i], cur.pos.method_10264(),
                        cur.pos.method_10260() + DZ[i]);
                // For a diagonal such as i=5 from x=0,z=0 to x=1,z=1, both straight neighbours, at
                // x=1,z=0 and at x=0,z=1, must be walkable.
                double cost = COST[i];
                // 对角走不能切墙角：两侧的格子都得能走
                if (i >= 4 && (!isWalkable(level, cur.pos.method_10069(DX[i], 0, 0))
                        || !isWalkable(level, cur.pos.method_10069(0, 0, DZ[i])))) continue;
                if (!isWalkable(level, next)) {
                    // 台阶或跳上：尝试上移一格
                    class_2338 up = next.method_10084();
                    // A step up needs a solid block in front plus two free blocks above it.
                    if (isSolid(level, next) && isWalkable(level, up) && isWalkable(level, up.method_10084())) {
                        // The climb costs 0.6 extra. Accepting it required up, the block above it
                        // and the block two above it all to be non-solid, because the two
                        // isWalkable checks share the middle block.
                        next = up;
                        cost += 0.6;
                    } else {
                        continue;
                    }
                } else {
                    // 下台阶或下坡：脚下悬空就往下找落脚点，最多落 3 格；更深的坑不走
                    for (int d = 0; d < 3 && !isSolid(level, next.method_10069(0, -1, 0)); d++) next = next.method_10069(0, -1, 0);
                    // From y=64 with air below, next drops to 63, 62 and at most 61. It is kept
                    // only if the block under the final spot is solid, so deeper falls are
                    // discarded. A drop adds no extra cost.
                    if (!isSolid(level, next.method_10069(0, -1, 0))) continue;
                }
                // These checks use next after any climb or drop, so a vertical move can push it
                // out of range.
                if (Math.abs(next.method_10264() - start.method_10264()) > MAX_Y_DELTA) continue;
                if (Math.abs(next.method_10263() - start.method_10263()) > MAX_RADIUS_XZ) continue;
                if (Math.abs(next.method_10260() - start.method_10260()) > MAX_RADIUS_XZ) continue;
                double ng = cur.g + cost;
                double cached = best.getOrDefault(next, Double.MAX_VALUE);
                // A position is re-queued whenever a cheaper g is found. Its older heap entry
                // stays and is skipped when polled.
                if (ng < cached) {
                    best.put(next, ng);
                    came.put(next, cur.pos);
                    open.add(new Node(next, ng, ng + h(next, goal)));
                }
            }
        }
        return List.of();
    }

    /**
     * Free space means the block at feet and the one above it are not solid; the block below is
     * not checked here.
     */
    public static boolean isWalkable(class_3218 level, class_2338 feet) {
        return !isSolid(level, feet) && !isSolid(level, feet.method_10084());
    }

    /**
     * Solid means method_26215 is false and method_51367 is true for the block state at pos.
     */
    public static boolean isSolid(class_3218 level, class_2338 pos) {
        class_2680 s = level.method_8320(pos);
        return !s.method_26215() && s.method_51367();
    }

    /**
     * Only the four straight neighbours are tried, in DX/DZ order, and the first free one wins. A
     * neighbour at the same height is preferred over the one above it.
     */
    private static class_2338 findAdjacentStandable(class_3218 level, class_2338 pos) {
        // 依次看四周 1 格，每格先看同高度，再看高一格
        for (int i = 0; i < 4; i++) {
            class_2338 nb = new class_2338(pos.method_10263() + DX[i], pos.method_10264(), pos.method_10260() + DZ[i]);
            if (isWalkable(level, nb)) return nb;
            class_2338 up = nb.method_10084();
            if (isWalkable(level, up)) return up;
        }
        return null;
    }

    private static boolean reached(class_2338 a, class_2338 b) {
        return Math.abs(a.method_10263() - b.method_10263()) <= 1
                && Math.abs(a.method_10260() - b.method_10260()) <= 1
                && Math.abs(a.method_10264() - b.method_10264()) <= 2;
    }

    private static double h(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263();
        double dy = a.method_10264() - b.method_10264();
        double dz = a.method_10260() - b.method_10260();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Follows came-from links back from end, collecting positions until it reaches start, which is
     * left out. Reversing the list puts the first step first.
     */
    private static List<class_2338> rebuild(Map<class_2338, class_2338> came, class_2338 start, class_2338 end) {
        List<class_2338> path = new ArrayList<>();
        class_2338 cur = end;
        while (cur != null && !cur.equals(start)) {
            path.add(cur);
            cur = came.get(cur);
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * g is the cost from the start; f is g plus the heuristic and orders the heap.
     */
    private static final class Node {
        final class_2338 pos;
        final double g;
        final double f;

        Node(class_2338 pos, double g, double f) {
            this.pos = pos;
            this.g = g;
            this.f = f;
        }
    }
}
