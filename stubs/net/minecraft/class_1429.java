// Stand-in for Minecraft's AnimalEntity (class_1429): a passive mob that stands still and drops its loot.
package net.minecraft;

import java.util.List;

public class class_1429 extends class_1309 {
    public class_1429(class_1299 type, class_1937 world) { super(type, world); }

    @Override
    protected List<class_1799> getLoot() { return Mobs.loot(type.id()); }
}
