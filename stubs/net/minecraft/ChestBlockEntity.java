// Stand-in for Minecraft's ChestBlockEntity: 27 slots (chests, trapped chests and barrels).
package net.minecraft;

public class ChestBlockEntity extends class_2586 implements class_1263 {
    private final class_2371<class_1799> stacks = class_2371.ofSize(27, class_1799.field_8037);

    public ChestBlockEntity(class_2338 pos) { super(pos); }

    @Override
    public int method_5439() { return stacks.size(); }

    @Override
    public class_1799 method_5438(int slot) { return stacks.get(slot); }

    @Override
    public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); }
}
