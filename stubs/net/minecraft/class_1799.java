// Stand-in for Minecraft's ItemStack (class_1799): an item and a count.
package net.minecraft;

public final class class_1799 {
    /** EMPTY: the shared empty stack; changing its count does nothing. */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem: class_1802.AIR when empty */
    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount */
    public void method_7939(int newCount) {
        if (this != field_8037) count = newCount;
    }

    /** increment */
    public void method_7933(int amount) { method_7939(count + amount); }

    /** decrement */
    public void method_7934(int amount) { method_7939(count - amount); }

    /** isEmpty: no item, air, or count <= 0 */
    public boolean method_7960() { return this == field_8037 || item == null || item.isAir() || count <= 0; }

    /** copy */
    public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(item, count); }

    /** isOf */
    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    /** getMaxCount */
    public int method_7914() { return method_7909().getMaxCount(); }

    /** isSuitableFor: a tool that harvests this block state */
    public boolean method_7951(class_2680 state) { return !method_7960() && item.isSuitableFor(state); }

    /** get(component): the food for class_9334.field_50075, else null */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(ComponentType<T> type) {
        // Only the food component is answered here; any other type gives null, unlike Minecraft.
        if (type == class_9334.field_50075) return (T) method_7909().getFood();
        return null;
    }

    /** Takes up to amount items off this stack into a new stack. */
    public class_1799 split(int amount) {
        int n = Math.min(amount, method_7947());
        if (n <= 0) return field_8037;
        class_1799 taken = new class_1799(item, n);
        method_7934(n);
        return taken;
    }

    @Override
    public String toString() { return method_7947() + " " + method_7909().getId(); }
}
