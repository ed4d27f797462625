/*
 * Crafts a requested item for an AI player. It scans every recipe of type class_3956.field_17545,
 * lays matching inventory items onto a simulated 3x3 grid, and accepts only a recipe whose
 * computed result is the requested item. craft repeats craftOnce up to eight times. craftOnce
 * calls buildAttempt, which reserves inventory slots through findMatchingSlot; only after the
 * result check and the crafting-table check pass are the reserved counts deducted and the result
 * added. needsCraftingTable reuses the same grid building through produces, the crafting table
 * itself bypasses recipes through craftCraftingTable, and a failed scan logs a count summary
 * through AIDebugLog.
 */
package com.milavo.mc.ai;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1869;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_3956;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_9694;
import net.minecraft.class_9887;

/**
 * AI 合成：
 * 配方扫描、从 AI 背包取料、调用原版配方引擎得出结果并放入背包。
 * 设计要点：
 * - 结果必须是请求物品；不是就跳过，全部不符时打印诊断；
 * - 需要 3x3 的配方要求附近有工作台。
 */
public class AICrafting {
    private AICrafting() {}

    /** 出口查询：某个物品是不是需要工作台能合成 */
    public static boolean needsCraftingTable(class_3222 player, String itemId) {
        class_1792 needed = resolveItem(itemId);
        if (needed == null) return false;
        // Recipes are checked in the collection's order, and the first one that produces the item
        // from the current inventory decides the answer. Because produces needs the materials to
        // be present, an item the player cannot build yet also yields false.
        for (class_8786<?> holder : player.method_51469().method_64577().method_8126()) {
            if (holder.comp_1933().method_17716() == class_3956.field_17545) {
                class_3955 recipe = (class_3955) holder.comp_1933();
                if (produces(recipe, needed, player)) {
                    // 九宫（3x3）或更大必须工作台
                    return requiresTable(recipe);
                }
            }
        }
        return false;
    }

    /** 主入口：返回 null 成功，否则返回错误描述 */
    public static String craft(class_3222 player, String itemId, int count) {
        // A zero or negative count is treated as one.
        if (count <= 0) count = 1;
        class_1792 target = resolveItem(itemId);
        if (target == null) {
            return "物品ID无效: " + itemId;
        }
        int crafted = 0;
        // At most eight crafts happen per call, so a request for 20 runs eight rounds.
        for (int i = 0; i < Math.min(count, 8); i++) {
            String error = craftOnce(player, target);
            if (error != null) {
                // A failure in the first round returns its message. A failure after at least one
                // success returns null, so asking for 3 with materials for only 2 returns null
                // after two crafts.
                return crafted > 0 ? null : error;
            }
            crafted++;
        }
        return null;
    }

    // ================================================================
    //   物品解析：支持 minecraft:xxx 标准 ID + 常用无命名空间别名
    // ================================================================
    public static class_1792 resolveItem(String id) {
        if (id == null || id.isBlank()) return null;
        // 别名表：AI 经常用简写或错误复数形式
        switch (id) {
            // Aliases match only the exact bare string, so "minecraft:planks" or "Planks" pass
            // through unchanged, while "logs" becomes "oak_log".
            case "planks": id = "oak_planks"; break;
            case "log": case "logs": id = "oak_log"; break;
            case "cobbles": case "cobblestones": id = "cobblestone"; break;
            case "sticks": id = "stick"; break;
            case "furnaces": id = "furnace"; break;
            case "torches": id = "torch"; break;
            case "ingots": id = "iron_ingot"; break;
            case "swords": id = "stone_sword"; break;
            case "pickaxes": id = "stone_pickaxe"; break;
            case "axes": id = "stone_axe"; break;
            case "shovels": id = "stone_shovel"; break;
            case "hoes": id = "stone_hoe"; break;
        }
        // A bare id gets the minecraft namespace, so "oak_log" is looked up as
        // "minecraft:oak_log". A null from method_12829 marks an id that could not be parsed.
        class_2960 rl = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
        if (rl == null) return null;
        // An id with no registry entry maps to null, which both public callers treat as an invalid
        // id.
        return class_7923.field_41178.method_10223(rl).map(class_6880::comp_349).orElse(null);
    }

    // ================================================================
    //   单次合成
    // ================================================================
    private static final class Attempt {
        /**
         * Maps an inventory slot index to how many items this attempt has reserved from it; one
         * slot can be reserved several times.
         */
        final Map<Integer, Integer> usage = new HashMap<>();
        /**
         * The 3x3 grid built from one-item copies of the reserved stacks, set by buildAttempt
         * before the attempt is returned.
         */
        class_9694 input;
    }

    private static String craftOnce(class_3222 player, class_1792 target) {
        // The crafting table skips the recipe scan and uses the any-plank rule in
        // craftCraftingTable.
        if (target == class_1802.field_8465) {
            return craftCraftingTable(player);
        }
        // Diagnostic counters: recipes of the crafting type, recipes whose ingredients were all
        // found, grids the recipe manager matched, and grids whose result was some other item.
        int considered = 0;
        int buildable = 0;
        int matches = 0;
        int wrongResult = 0;
        for (class_8786<?> holder : player.method_51469().method_64577().method_8126()) {
            if (holder.comp_1933().method_17716() != class_3956.field_17545) continue;
            considered++;
            class_3955 recipe = (class_3955) holder.comp_1933();
            Attempt attempt = buildAttempt(player, recipe);
            if (attempt == null) continue;
            buildable++;
            // The recipe manager's match is only counted for the log; the decision below rests on
            // the recipe's own computed result.
            var check = player.method_51469().method_64577().method_8132(class_3956.field_17545, attempt.input, player.method_51469());
            if (check.isPresent()) matches++;
            class_1799 result = recipe.method_8116(attempt.input, player.method_51469().method_30349());
            // Recipes that can be built from the inventory but give a different item are skipped.
            if (!result.method_31574(target)) {
                wrongResult++;
                continue;
            }
            // This check runs only once a recipe produces the target, so an item with no buildable
            // recipe reports missing materials rather than a missing table. Nothing has been taken
            // from the inventory yet.
            if (requiresTable(recipe) && AIWorldScanner.findNearest(player, "crafting_table", 8) == null) {
                return "需要工作台";
            }
            // Reserved counts are deducted only here, so every earlier return leaves the inventory
            // untouched. A stack that reaches empty is replaced with class_1799.field_8037.
            for (var e : attempt.usage.entrySet()) {
                class_1799 st = player.method_31548().method_5438(e.getKey());
                st.method_7934(e.getValue());
                if (st.method_7960()) {
                    player.method_31548().method_5447(e.getKey(), class_1799.field_8037);
                }
            }
            // The first recipe that passes wins; later recipes for the same item are not tried.
            player.method_31548().method_7398(result);
            return null;
        }
        // 诊断日志：AI 没做成东西的原因分布，排错免猜
        AIDebugLog.warn(player.method_5477().getString(), "合成失败诊断: 目标=" + target
                + " 配方数=" + considered + " 取料成功=" + buildable
                + " 配方匹配=" + matches + " 结果不符=" + wrongResult);
        // Also reached when the recipe list holds no entry of the crafting type at all.
        return "没有配方或材料不足，无法合成 " + target.method_63680().getString();
    }

    /** 特例：手搓工作台（允许任一木板，共消耗 4 块木板） */
    private static String craftCraftingTable(class_3222 player) {
        class_1661 inv = player.method_31548();
        // 先清点木板总数，不足时不扣任何材料
        int available = 0;
        // Planks are recognized by a registry path ending in "_planks", so any wood kind counts
        // and kinds can be mixed.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            if (class_7923.field_41178.method_10221(s.method_7909()).method_12832().endsWith("_planks")) {
                available += s.method_7947();
            }
        }
        if (available < 4) return "需要 4 个木板才能合成工作台";
        int needed = 4;
        // Consumes from the lowest slot index up. For example, 3 oak planks in slot 0 and 2 birch
        // planks in slot 5 lose all 3 oak and 1 birch, leaving 1 birch.
        for (int i = 0; i < inv.method_5439() && needed > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            String path = class_7923.field_41178.method_10221(s.method_7909()).method_12832();
            if (path.endsWith("_planks")) {
                int take = Math.min(needed, s.method_7947());
                s.method_7934(take);
                if (s.method_7960()) {
                    inv.method_5447(i, class_1799.field_8037);
                }
                needed -= take;
            }
        }
        // Only reachable if this pass finds fewer planks than the counting pass did.
        if (needed > 0) return "需要 4 个木板才能合成工作台";
        // Exactly one table is produced per call.
        inv.method_7398(new class_1799(class_1802.field_8465, 1));
        AIDebugLog.info(player.method_5477().getString(), "工作台本地兜底合成成功（消耗 4 木板）");
        return null;
    }

    // ================================================================
    //   核心：为任意原版配方建立本地示意棋盘
    // ================================================================
    private static Attempt buildAttempt(class_3222 player, class_3955 recipe) {
        class_9887 placement = recipe.method_61671();
        List<class_1856> ingredients = placement.method_64675();
        // A recipe with no ingredients cannot be laid out and is skipped.
        if (ingredients.isEmpty()) return null;

        // 无序（shapeless）或形状无效时按"无序填充"
        IntList slotMap = placement.method_65800();
        // A non-empty slot map gives, for each grid cell, an index into the ingredient list; an
        // empty one switches to shapeless filling.
        boolean shaped = !slotMap.isEmpty();

        // 合成配方 intent 不能超过原版限制的 9 格
        if (ingredients.size() > 9) return null;

        // 先生成覆盖全部 9 格的合成格占位物品
        List<class_1799> grid = new ArrayList<>(Collections.nCopies(9, class_1799.field_8037));
        Attempt attempt = new Attempt();

        for (int i = 0; i < 9; i++) {
            // 有序配方：只有预设 slotMap 里列出的格子需要取物品，其余格放空
            // 无序配方：按原材料列表顺序填充，从格子 0 开始，多余的格放空
            int mapped = shaped
                    ? (i < slotMap.size() ? slotMap.getInt(i) : -1)
                    : (i < ingredients.size() ? i : -1);
            // An index of -1, or one past the list, leaves the cell empty. For a shapeless recipe
            // with 2 ingredients, cells 0 and 1 are filled and cells 2 to 8 stay empty.
            if (mapped < 0 || mapped >= ingredients.size()) continue;
            class_1856 ing = ingredients.get(mapped);
            // Passing the running usage map keeps two cells from claiming the same single item, so
            // two sticks need either one stack of at least 2 or two slots.
            int idx = findMatchingSlot(player, ing, attempt.usage);
            if (idx < 0) return null; // 材料不足
            // A one-item copy goes into the grid; the real stack is only reserved here, not
            // changed.
            class_1799 take = player.method_31548().method_5438(idx).method_7972();
            take.method_7939(1);
            grid.set(i, take);
            attempt.usage.merge(idx, 1, Integer::sum);
        }
        attempt.input = class_9694.method_59986(3, 3, grid);
        return attempt;
    }

    /**
     * Returns the lowest slot index whose stack still has at least one unreserved item accepted by
     * ing, or -1 when there is none.
     */
    private static int findMatchingSlot(class_3222 player, class_1856 ing, Map<Integer, Integer> usage) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            int used = usage.getOrDefault(i, 0);
            if (s.method_7947() - used < 1) continue;
            if (ing.method_8093(s)) return i;
        }
        return -1;
    }

    /**
     * Tests the recipe against the current inventory without changing it; missing materials count
     * as not producing.
     */
    private static boolean produces(class_3955 recipe, class_1792 target, class_3222 player) {
        Attempt attempt = buildAttempt(player, recipe);
        if (attempt == null) return false;
        class_1799 result = recipe.method_8116(attempt.input, player.method_51469().method_30349());
        return result.method_31574(target);
    }

    /**
     * A class_1869 recipe needs the table when method_8150 or method_8158 exceeds 2, such as a
     * recipe three cells tall. Any other recipe needs it when it has more than 4 ingredients, the
     * most a 2x2 grid holds.
     */
    private static boolean requiresTable(class_3955 recipe) {
        if (recipe instanceof class_1869 shaped) {
            return shaped.method_8150() > 2 || shaped.method_8158() > 2;
        }
        return recipe.method_61671().method_64675().size() > 4;
    }
}
