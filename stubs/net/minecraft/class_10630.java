// Stand-in for Minecraft's EntityEquipment (class_10630): the stack worn or held in each slot.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_10630 {
    private final Map<class_1304, class_1799> stacks = new EnumMap<>(class_1304.class);

    public class_1799 get(class_1304 slot) { return stacks.getOrDefault(slot, class_1799.field_8037); }

    public void put(class_1304 slot, class_1799 stack) { stacks.put(slot, stack == null ? class_1799.field_8037 : stack); }
}
