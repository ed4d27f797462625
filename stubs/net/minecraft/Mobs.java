// Part of the Minecraft stand-in: makes a mob by id for the summon command, and its loot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class Mobs {
    public static class_1297 create(String id, class_1937 world) {
        class_1299 type = new class_1299(id);
        return switch (id) {
            case "zombie" -> new class_1642(type, world);
            case "skeleton" -> new class_1613(type, world);
            case "creeper" -> new class_1548(type, world);
            case "spider" -> new class_1628(type, world);
            case "blaze" -> new class_1545(type, world);
            case "enderman" -> new class_1560(type, world);
            case "ender_dragon" -> new class_1510(type, world);
            case "cow" -> new class_10730(type, world);
            case "pig" -> new class_1452(type, world);
            case "chicken" -> new class_1428(type, world);
            case "sheep" -> new class_1472(type, world);
            case "rabbit" -> new class_1463(type, world);
            // Any other id gives null, while Minecraft can summon every entity type.
            default -> null;
        };
    }

    /** What a mob of this type drops when killed. */
    static List<class_1799> loot(String id) {
        List<class_1799> out = new ArrayList<>();
        // Fixed single drops each kill, unlike Minecraft's random loot tables; unlisted mobs drop
        // nothing.
        String[][] table = {
                {"zombie", "rotten_flesh"}, {"skeleton", "bone"}, {"creeper", "gunpowder"}, {"spider", "string"},
                {"cow", "beef", "leather"}, {"pig", "porkchop"}, {"chicken", "chicken", "feather"},
                {"sheep", "mutton"}, {"rabbit", "rabbit"}};
        for (String[] row : table) {
            if (!row[0].equals(id)) continue;
            for (int i = 1; i < row.length; i++) {
                class_7923.field_41178.method_10223(class_2960.method_60654(row[i]))
                        .ifPresent(e -> out.add(new class_1799(e.comp_349(), 1)));
            }
        }
        return out;
    }
}
