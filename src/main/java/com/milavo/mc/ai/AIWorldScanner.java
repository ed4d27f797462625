/*
 * Turns the world around a bot into short text for an AI: block states become category strings,
 * and the scans, inventory and entity lists are written as readable summaries or as a compact
 * JSON-like record. classify and match are the shared core; findNearest and findNearestBlockBy
 * scan a box of block positions around the player, and findNearestItem, nearbyBlocks and
 * nearbyEntities build on that core or on entity box queries. stateSummary joins several summaries
 * into one line. getCompactState wraps buildCompactState in a 500 ms per-bot, per-keyword cache,
 * because each call runs many full block scans through compactNearby.
 */
package com.milavo.mc.ai;

import com.milavo.mc.player.AIFakePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1429;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * AI "eyes": describes the world around the bot as text, and locates
 * blocks/items/mobs by semantic category.
 *
 * Every block state is mapped to a short "category" string (log/ore/crop/...),
 * using vanilla block tags where possible, so the AI works with categories
 * instead of individual block ids.
 */
public class AIWorldScanner {
    /**
     * Only static methods are used, so no instance is ever created.
     */
    private AIWorldScanner() {}

    /** classify a block state into a category the AI can reason about */
    public static String classify(class_2680 state) {
        // Order decides the result: the air check comes first, then tag checks, then checks on the
        // exact block. A state in two tags gets the category of whichever check comes first.
        if (state.method_26215()) return "air";
        if (state.method_26164(class_3481.field_15475)) return "log";
        if (state.method_26164(class_3481.field_15503)) return "leaves";
        if (state.method_26164(class_3481.field_15471)) return "planks";
        if (state.method_26164(class_3481.field_29193)) return "coal_ore";
        if (state.method_26164(class_3481.field_29195)) return "copper_ore";
        if (state.method_26164(class_3481.field_28989)) return "diamond_ore";
        if (state.method_26164(class_3481.field_23062)) return "gold_ore";
        if (state.method_26164(class_3481.field_28988)) return "iron_ore";
        if (state.method_26164(class_3481.field_28991)) return "lapis_ore";
        if (state.method_26164(class_3481.field_28990)) return "redstone_ore";
        if (state.method_26164(class_3481.field_29194)) return "emerald_ore";
        if (state.method_26164(class_3481.field_29822)) return "dirt";
        if (state.method_26164(class_3481.field_15466)) return "sand";
        if (state.method_26164(class_3481.field_16443)) return "bed";
        if (state.method_26164(class_3481.field_15462)) return "sapling";
        if (state.method_26164(class_3481.field_20339)) return "flower";

        // These blocks are compared by identity because no tag check above covers them. Several
        // furnace and chest variants share one category.
        class_2248 b = state.method_26204();
        if (b == class_2246.field_10382) return "water";
        if (b == class_2246.field_10164) return "lava";
        if (b == class_2246.field_9980) return "crafting_table";
        if (b == class_2246.field_10181 || b == class_2246.field_16333 || b == class_2246.field_16334) return "furnace";
        if (b == class_2246.field_10034 || b == class_2246.field_16328 || b == class_2246.field_10380) return "chest";
        if (b == class_2246.field_10336) return "torch";
        if (b == class_2246.field_10445) return "cobblestone";
        if (b == class_2246.field_29031) return "cobbled_deepslate";
        if (b == class_2246.field_28888) return "deepslate";
        if (b == class_2246.field_10340) return "stone";
        if (b == class_2246.field_10540) return "obsidian";
        if (b == class_2246.field_10515) return "netherrack";
        if (b == class_2246.field_10114) return "soul_sand";
        if (b == class_2246.field_10171) return "glowstone";
        if (b == class_2246.field_10424) return "sugar_cane";
        if (b == class_2246.field_10029) return "cactus";
        if (b == class_2246.field_10219) return "grass_block";
        if (b == class_2246.field_10214 || b == class_2246.field_10479) return "grass";
        if (b == class_2246.field_10362) return "farmland";
        if (b == class_2246.field_10293) return "wheat";
        if (b == class_2246.field_46283) return "melon";
        if (b == class_2246.field_46282) return "pumpkin";
        if (b == class_2246.field_10085) return "iron_block";
        if (b == class_2246.field_10205) return "gold_block";
        if (b == class_2246.field_10201) return "diamond_block";
        if (b == class_2246.field_10504) return "bookshelf";
        if (b == class_2246.field_10104) return "bricks";
        if (b == class_2246.field_10033) return "glass";
        if (b == class_2246.field_10213) return "quartz_ore";
        if (b == class_2246.field_23077) return "nether_gold_ore";
        if (b == class_2246.field_22109) return "ancient_debris";
        if (b == class_2246.field_10443) return "ender_chest";
        if (b == class_2246.field_10485) return "enchanting_table";
        if (b == class_2246.field_10535) return "anvil";
        if (b == class_2246.field_10295) return "ice";
        if (b == class_2246.field_10491) return "snow_block";
        if (b == class_2246.field_37568) return "sculk";
        if (b == class_2246.field_10260) return "spawner";

        // Any block not listed falls back to the path of its registry id without the namespace, so
        // "minecraft:x" becomes "x" and unlisted blocks still get a name match can compare.
        return class_7923.field_41175.method_10221(b).method_12832();
    }

    /** does category c satisfy search keyword kw (exact or contains both ways for robustness) */
    public static boolean match(String category, String keyword) {
        String c = category.toLowerCase(Locale.ROOT);
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        // Both strings are lowercased, and only the keyword is trimmed. A match is an equal string
        // or containment in either direction. For example, keyword "ore" matches every "*_ore"
        // category, and keyword "stone" also matches "cobblestone" and "redstone_ore". An empty
        // keyword matches any category, because every string contains "".
        return c.equals(k) || c.contains(k) || k.contains(c);
    }

    /**
     * find the nearest block matching keyword type within the given radius
     * (vertical range capped at 10), by straight-line distance.
     */
    public static class_2338 findNearest(class_3222 player, String type, int radius) {
        // Returns null when no block in range matches. Since the test goes through match, a type
        // keyword can accept several categories.
        return findNearestBlockBy(player, st -> match(classify(st), type), radius);
    }

    /** nearest block matching an arbitrary predicate within a cuboid radius (same scan core as findNearest, but caller supplies the match) */
    public static class_2338 findNearestBlockBy(class_3222 player, Predicate<class_2680> pred, int radius) {
        // Radius is clamped to 1..48 and any value outside falls back to 16, not to the nearest
        // bound. The scan covers (2r+1)^2*(2*yReach+1) blocks, so r=48 with yReach=10 reads
        // 97*97*21 = 197,589 states per call.
        if (radius <= 0 || radius > 48) radius = 16;
        // Distances are measured from the player's block position, not the exact position, so the
        // result is exact to the block.
        class_2338 center = player.method_24515();
        // Vertical reach is the smaller of radius and 10. After the clamp, radius 5 scans 11
        // layers and radius 48 scans 21.
        int yReach = Math.min(radius, 10);
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -yReach; dy <= yReach; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 st = player.method_51469().method_8320(pos);
                    // Air is skipped before the predicate runs, so a predicate never sees an air
                    // state and cannot select one.
                    if (st.method_26215() || !pred.test(st)) continue;
                    // This is a squared distance, which is enough for ranking. The strict "<"
                    // keeps the first position found in scan order (dx, then dz, then dy, all
                    // ascending) when distances tie.
                    double d = center.method_10262(pos);
                    if (d < bestDist) { bestDist = d; best = pos; }
                }
        return best;
    }

    /** find the nearest dropped item entity representing this item type */
    public static class_1542 findNearestItem(class_3222 player, String itemType, int radius) {
        // Unlike the block scans, this radius is not clamped. The player's bounding box is grown
        // by radius on every side, so the search area is a box, not a sphere.
        class_238 box = player.method_5829().method_1014(radius);
        // Only dropped-item entities pass this filter. The player itself is passed as the entity
        // to exclude from the query.
        List<class_1297> list = player.method_51469().method_8333(player, box, e -> e instanceof class_1542);
        class_1542 best = null;
        double bestDist = Double.MAX_VALUE;
        class_243 p = player.method_73189();
        for (class_1297 e : list) {
            class_1542 ie = (class_1542) e;
            String name = class_7923.field_41178.method_10221(ie.method_6983().method_7909()).method_12832();
            if (!match(name, itemType)) continue;
            // The comparison uses squared distance from the player's exact position. Ties keep the
            // entity that comes first in the query result.
            double d = ie.method_5707(p);
            if (d < bestDist) { bestDist = d; best = ie; }
        }
        return best;
    }

    /** summarize inventory as an item=count list plus which stack is in mainhand */
    public static String inventorySummary(class_1657 player) {
        class_1661 inv = player.method_31548();
        int selected = inv.method_67532();
        // Insertion order is kept, so items are listed in the order their first stack appears in
        // the slot list.
        Map<String, Integer> counts = new LinkedHashMap<>();
        String held = "";
        class_2371<class_1799> slots = inv.method_67533();
        for (int i = 0; i < slots.size(); i++) {
            class_1799 s = slots.get(i);
            // Null and empty stacks are both skipped, so an empty slot never adds a zero-count
            // entry.
            if (s == null || s.method_7960()) continue;
            String name = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
            // The held text shows only the count of the selected stack, while the total below sums
            // every stack. With stacks oak_log 64 and 10 and the 10-stack selected, the output is
            // "oak_logx74" and the held part is "oak_logx10".
            if (i == selected) held = name + "x" + s.method_7947();
            counts.merge(name, s.method_7947(), Integer::sum);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(e.getKey()).append("x").append(e.getValue());
        }
        // When nothing is counted, only the empty marker is returned and the held part is dropped.
        // The held part is also dropped when the selected slot was empty.
        String summary = sb.length() == 0 ? "空" : sb.toString();
        String extra = summary.equals("空") ? "" : (held.isEmpty() ? "" : "；手持: " + held);
        return summary + extra;
    }

    /** list the surrounding non-air blocks within a cuboid radius, grouped by category */
    public static String nearbyBlocks(class_3222 player, int radius) {
        // The radius falls back to 8 when it is outside 1..16. At radius 8, with a vertical reach
        // of 6, the scan covers 17*17*13 = 3,757 positions.
        if (radius <= 0 || radius > 16) radius = 8;
        Map<String, List<class_2338>> groups = new LinkedHashMap<>();
        class_2338 center = player.method_24515();
        int yReach = Math.min(radius, 6);
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -yReach; dy <= yReach; dy++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 st = player.method_51469().method_8320(pos);
                    if (st.method_26215()) continue;
                    // Each category collects every position in scan order. The count printed later
                    // is the full list size, even though at most three coordinates are shown.
                    groups.computeIfAbsent(classify(st), k -> new ArrayList<>()).add(pos);
                }
        StringBuilder sb = new StringBuilder();
        int total = 0;
        for (Map.Entry<String, List<class_2338>> e : groups.entrySet()) {
            // At most 40 categories are written, and total counts categories, not blocks. Each
            // entry looks like "logx12(1,64,2)(1,65,2)(1,66,2)".
            if (total >= 40) break;
            List<class_2338> list = e.getValue();
            if (sb.length() > 0) sb.append("; ");
            sb.append(e.getKey()).append("x").append(list.size());
            int shown = Math.min(list.size(), 3);
            for (int i = 0; i < shown; i++) {
                class_2338 p = list.get(i);
                sb.append("(").append(p.method_10263()).append(",").append(p.method_10264()).append(",").append(p.method_10260()).append(")");
            }
            total++;
        }
        return sb.length() == 0 ? "周围只有空气" : sb.toString();
    }

    /** describe nearby entities (monsters/animals/items/players) with a distance number */
    public static String nearbyEntities(class_3222 player, int radius) {
        class_238 box = player.method_5829().method_1014(radius);
        // Every entity type is accepted here, and classification happens in the loop. The radius
        // is not clamped.
        List<class_1297> list = player.method_51469().method_8333(player, box, e -> true);
        StringBuilder sb = new StringBuilder();
        class_243 p = player.method_73189();
        int shown = 0;
        for (class_1297 e : list) {
            if (shown >= 20) break;
            // Extra guard so the player never lists itself, even though the query already excludes
            // it.
            if (e == player) continue;
            // Straight-line distance from exact positions, rounded to whole blocks. The list stops
            // at 20 entries, taken in query order and not sorted by distance.
            int dist = (int) Math.round(e.method_73189().method_1022(p));
            String what;
            // The instanceof checks run in order and the first hit sets the label. Entities that
            // fail all four checks get only their type name.
            if (e instanceof class_1542 ie) {
                what = "掉落物:" + class_7923.field_41178.method_10221(ie.method_6983().method_7909()).method_12832();
            } else if (e instanceof class_1588) {
                what = "敌对:" + typeName(e);
            } else if (e instanceof class_1429) {
                what = "动物:" + typeName(e);
            } else if (e instanceof class_1657 pl) {
                what = "玩家:" + pl.method_7334().name();
            } else {
                what = typeName(e);
            }
            if (sb.length() > 0) sb.append("; ");
            sb.append(what).append("(距离").append(dist).append(")");
            shown++;
        }
        return sb.length() == 0 ? "附近没有实体" : sb.toString();
    }

    /** last segment of the entity type's translation key */
    private static String typeName(class_1297 e) {
        String id = e.method_5864().method_5882();
        // Keeps the text after the last '.', so a key such as "a.b.c" yields "c". A key without a
        // dot is returned whole.
        int idx = id.lastIndexOf('.');
        return idx >= 0 ? id.substring(idx + 1) : id;
    }

    /** one-shot full world state description */
    public static String stateSummary(AIFakePlayer player) {
        class_3218 level = player.method_51469();
        // The time is reduced to a 0..23999 day cycle. With the thresholds 12500, 14000 and 22000,
        // a time of 13000 gets the second label and 23000 gets the fourth.
        long time = level.method_8532() % 24000L;
        String timeDesc;
        if (time < 12500L) timeDesc = "白天";
        else if (time < 14000L) timeDesc = "日落";
        else if (time < 22000L) timeDesc = "夜晚";
        else timeDesc = "黎明";
        // Only the path of the dimension id is kept. The three known paths get local names, and
        // any other dimension shows its raw path.
        String dim = level.method_27983().method_29177().method_12832();
        // Each call runs a fresh inventory pass, a block scan at radius 8 and an entity query at
        // radius 12. None of these results are cached.
        return String.format(Locale.ROOT,
                "位置(%d,%d,%d) 维度%s %s 生命%.0f/%.0f 饥饿%d/20 经验%d级 模式%s | 库存: %s | 附近方块: %s | 附近实体: %s",
                player.method_31477(), player.method_31478(), player.method_31479(),
                dim.equals("overworld") ? "主世界" : dim.equals("the_nether") ? "下界" : dim.equals("the_end") ? "末地" : dim,
                timeDesc,
                player.method_6032(), player.method_6063(),
                player.method_7344().method_7586(),
                player.field_7520,
                player.method_68876().method_8381(),
                inventorySummary(player),
                nearbyBlocks(player, 8),
                nearbyEntities(player, 12));
    }

    // ---- 紧凑状态 ----

    /** 紧凑状态缓存(按 bot 名 + 任务关键词,短时复用,避免重复扫描) */
    private static final Map<String, CompactCache> COMPACT_CACHE = new HashMap<>();
    /**
     * Holds one cached result and the millisecond timestamp when it was stored.
     */
    private static final class CompactCache { final long time; final String content;
        CompactCache(long time, String content) { this.time = time; this.content = content; } }

    /** 紧凑状态 JSON 串(无任务焦点) */
    public static String getCompactState(AIFakePlayer player) { return getCompactState(player, null); }

    /**
     * 紧凑状态 JSON。taskKeyword 非空时
     * 额外展开"与任务相关"的方块距离。结果缓存 500ms 复用。
     */
    public static String getCompactState(AIFakePlayer player, String taskKeyword) {
        // A null keyword and an empty keyword produce the same key, so they share one cache entry.
        String key = player.getEntry().name + "|" + (taskKeyword == null ? "" : taskKeyword);
        long now = System.currentTimeMillis();
        synchronized (COMPACT_CACHE) {
            CompactCache c = COMPACT_CACHE.get(key);
            // A cached entry is reused if it is less than 500 ms old. Older entries are not
            // removed here, only overwritten below.
            if (c != null && now - c.time < 500) return c.content;
        }
        // The state is built outside the lock, so a slow scan does not block other bots. Two
        // threads that miss at the same time may both build, and the later put wins.
        String content = buildCompactState(player, taskKeyword);
        synchronized (COMPACT_CACHE) {
            // When the map already has more than 64 entries, the whole map is cleared before
            // inserting, so it never holds more than 65 entries.
            if (COMPACT_CACHE.size() > 64) COMPACT_CACHE.clear();
            COMPACT_CACHE.put(key, new CompactCache(now, content));
        }
        return content;
    }

    /**
     * Builds the object text by hand, in a fixed field order. activeTask appears only when the
     * keyword is non-empty, and nearby always appears.
     */
    private static String buildCompactState(AIFakePlayer player, String taskKeyword) {
        class_3218 level = player.method_51469();
        StringBuilder sb = new StringBuilder(768);
        // Health is cast to int, which truncates, so 19.5 becomes 19.
        sb.append("{\"health\":").append((int) player.method_6032());
        sb.append(",\"food\":").append(player.method_7344().method_7586());
        class_2338 bp = player.method_24515();
        // Position and dimension path are packed into one space-separated string, such as "10 64
        // -3 overworld".
        sb.append(",\"position\":\"").append(bp.method_10263()).append(' ').append(bp.method_10264()).append(' ').append(bp.method_10260())
          .append(' ').append(level.method_27983().method_29177().method_12832()).append('"');
        // 本体装备(主手 + 装备)
        String held = player.method_6047().method_7960() ? "空手"
                : class_7923.field_41178.method_10221(player.method_6047().method_7909()).method_12832();
        // Starts with the main-hand item name, or the empty-hand marker, and appends "+name" for
        // each non-empty stack in the four listed slots. Empty slots are left out.
        StringBuilder eq = new StringBuilder(held);
        for (class_1304 s : new class_1304[]{
                class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 armor = player.method_6118(s);
            if (!armor.method_7960()) eq.append('+').append(class_7923.field_41178.method_10221(armor.method_7909()).method_12832());
        }
        sb.append(",\"equipped\":\"").append(eq).append('"');
        // 库存(复用已有紧凑摘要 + 手持)
        sb.append(",\"inventory\":\"").append(inventorySummary(player)).append('"');
        // 任务焦点
        if (taskKeyword != null && !taskKeyword.isEmpty()) {
            // The keyword is escaped before it is placed inside the quoted value.
            sb.append(",\"activeTask\":\"").append(compactEscape(taskKeyword)).append('"');
        }
        // 附近:固定核心 + 随任务相关展开(紧凑距离 近/中/远 + 具体格数)
        sb.append(",\"nearby\":\"").append(compactNearby(player, taskKeyword)).append('"');
        // 时段
        long time = level.method_8532() % 24000L;
        // Uses the same thresholds as stateSummary, but with English labels.
        sb.append(",\"time\":\"").append(time < 12500L ? "day" : time < 14000L ? "dusk" : time < 22000L ? "night" : "dawn").append('"');
        sb.append('}');
        return sb.toString();
    }

    /**
     * 紧凑 nearby:固定核心(桌/炉/树/矿)+ 与任务关键词相关的方块距离,以及附近敌对生物。
     * 距离量化为 近/中/远 + 具体格数。
     */
    private static String compactNearby(AIFakePlayer player, String taskKeyword) {
        // Task-specific blocks come first, then the fixed core list, then hostile mobs. Each
        // findNearest call is a full scan: radius 12 reads 25*25*21 = 13,125 states and radius 10
        // reads 21*21*21 = 9,261, so the core list alone can read about 74,000 states.
        class_3218 level = player.method_51469();
        StringBuilder sb = new StringBuilder(256);
        // 任务相关:按关键词推断方块类别
        if (taskKeyword != null && !taskKeyword.isEmpty()) {
            String kw = taskKeyword.toLowerCase(Locale.ROOT);
            String[] wantTypes = taskTypes(kw);
            for (String type : wantTypes) {
                // A type found by both the task list and the core list, such as "stone", is
                // searched and appended twice.
                class_2338 pos = findNearest(player, type, 12);
                if (pos != null) {
                    // Uses the squared distance from the block to the player's exact position,
                    // then takes the root and rounds it. A squared distance of 50 gives 7.07, then
                    // 7, which is written as the middle label followed by 7.
                    int d = (int) Math.round(Math.sqrt(pos.method_19770(player.method_73189())));
                    appendCompact(sb, type + "(" + quantize(d) + d + ")");
                }
            }
        }
        // 固定核心(任务无关,总注入)
        for (String type : new String[]{"log", "stone", "iron_ore", "coal_ore", "crafting_table", "furnace", "chest", "bed"}) {
            // The length checks run before each item is appended, so the text can end somewhat
            // past 240 or 320 characters.
            if (sb.length() > 240) break;
            class_2338 pos = findNearest(player, type, 10);
            if (pos != null) {
                int d = (int) Math.round(Math.sqrt(pos.method_19770(player.method_73189())));
                appendCompact(sb, type + "(" + quantize(d) + d + ")");
            }
        }
        // 附近敌对生物(总注入,最多 2 个)
        class_238 box = player.method_5829().method_1014(12.0);
        // Only entities matching the hostile class are kept, and the player is excluded. At most
        // two are listed, in query order and not sorted by distance.
        List<class_1297> list = level.method_8333(player, box, e -> e != player && e instanceof class_1588);
        int shown = 0;
        for (class_1297 e : list) {
            if (shown >= 2 || sb.length() > 320) break;
            int d = (int) Math.round(e.method_73189().method_1022(player.method_73189()));
            appendCompact(sb, typeName(e) + "(" + quantize(d) + d + ")");
            shown++;
        }
        // This fallback appears only when no task block, core block or hostile mob was found.
        if (sb.length() == 0) sb.append("周围没有特别值得注意的东西");
        return sb.toString();
    }

    /** 任务关键词 -> 可能相关的方块类别 */
    private static String[] taskTypes(String kw) {
        // The branches are tested in order and the first hit wins. A keyword containing both a
        // wood character and a stone character returns only the wood types.
        if (kw.contains("树") || kw.contains("木") || kw.contains("板")) return new String[]{"log", "planks", "sapling"};
        if (kw.contains("矿") || kw.contains("铁") || kw.contains("煤") || kw.contains("钻") || kw.contains("石")) return new String[]{"iron_ore", "coal_ore", "diamond_ore", "gold_ore", "stone", "cobblestone"};
        if (kw.contains("工作台")) return new String[]{"crafting_table"};
        if (kw.contains("熔炉") || kw.contains("烧")) return new String[]{"furnace"};
        if (kw.contains("床") || kw.contains("睡")) return new String[]{"bed"};
        if (kw.contains("箱") || kw.contains("存")) return new String[]{"chest"};
        // An unknown keyword returns an empty array, so only the core list and mobs are reported.
        return new String[0];
    }

    /** 距离量化:近/中/远 */
    private static String quantize(int d) {
        // The bands are 0..5, 6..13 and 14 or more. With a radius of 12, a task block can still
        // fall in the far band, because the distance is measured diagonally.
        if (d < 6) return "近";
        if (d < 14) return "中";
        return "远";
    }

    /** 紧凑 nearby 项追加(用 ", " 分隔) */
    private static void appendCompact(StringBuilder sb, String item) {
        // A separator is added only after the first item, so the text never starts with ", ".
        if (sb.length() > 0) sb.append(", ");
        sb.append(item);
    }

    /** JSON 字符串转义(反斜杠与引号) */
    private static String compactEscape(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again. For example, a"b\c becomes a\"b\\c.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
