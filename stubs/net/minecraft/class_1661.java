// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots, then feet, legs, chest, head
// and offhand (41 in all); armor and offhand live in the player's equipment.
package net.minecraft;

public class class_1661 implements class_1263 {
    private static final class_1304[] EXTRA = {
            class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169, class_1304.OFFHAND};

    private final class_1657 player;
    private final class_2371<class_1799> main = class_2371.ofSize(36, class_1799.field_8037);
    private int selected;

    public class_1661(class_1657 player) { this.player = player; }

    public class_2371<class_1799> method_67533() { return main; }
    public int method_67532() { return selected; }
    public void method_61496(int slot) { if (slot >= 0 && slot < 9) selected = slot; }
    public class_1799 getSelectedStack() { return main.get(selected); }

    @Override public int method_5439() { return 41; }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot < 36) return main.get(slot);
        return slot < 41 ? player.method_6118(EXTRA[slot - 36]) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) main.set(slot, stack);
        else if (slot < 41) player.method_5673(EXTRA[slot - 36], stack);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960()) return class_1799.field_8037;
        class_1799 taken = stack.method_7972();
        int n = Math.min(amount, stack.method_7947());
        taken.method_7939(n);
        stack.method_7934(n);
        if (stack.method_7960()) method_5447(slot, class_1799.field_8037);
        return taken;
    }

    /** Adds to matching stacks, then to empty slots; returns what did not fit. */
    public int insert(class_1799 stack) {
        int left = stack.method_7947();
        for (int i = 0; i < 36 && left > 0; i++) {
            class_1799 s = main.get(i);
            // Stacks match by item alone here; Minecraft also compares components.
            if (!s.method_7960() && s.method_7909() == stack.method_7909() && s.method_7947() < s.method_7914()) {
                int n = Math.min(left, s.method_7914() - s.method_7947());
                s.method_7933(n);
                left -= n;
            }
        }
        for (int i = 0; i < 36 && left > 0; i++) {
            if (main.get(i).method_7960()) {
                int n = Math.min(left, stack.method_7914());
                class_1799 put = stack.method_7972();
                put.method_7939(n);
                main.set(i, put);
                left -= n;
            }
        }
        return left;
    }

    /** offerOrDrop: what does not fit is dropped at the player's feet; the given stack ends empty. */
    public void method_7398(class_1799 stack) {
        if (stack.method_7960()) return;
        int left = insert(stack);
        if (left > 0) {
            class_1799 rest = stack.method_7972();
            rest.method_7939(left);
            player.method_73183().addEntity(new class_1542(player.method_73183(),
                    player.method_23317(), player.method_23318(), player.method_23321(), rest));
        }
        stack.method_7939(0);
    }

    public void clear() {
        for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037);
    }
}
