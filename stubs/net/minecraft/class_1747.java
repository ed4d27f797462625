// Stand-in for Minecraft's BlockItem (class_1747): an item that places a block (seeds place their crop).
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(String id, class_2248 block) {
        super(id);
        this.block = block;
        if (block.item == null) block.item = this;
    }

    public class_2248 getBlock() { return block; }
}
