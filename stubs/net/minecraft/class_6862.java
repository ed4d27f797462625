// Stand-in for Minecraft's TagKey (class_6862): a named tag; membership is declared by the tagged objects.
package net.minecraft;

public final class class_6862<T> {
    private final class_2960 id;

    private class_6862(class_2960 id) { this.id = id; }

    /**
     * Carries no registry here, unlike Minecraft's TagKey.
     */
    public static <T> class_6862<T> of(String id) { return new class_6862<>(class_2960.method_60654(id)); }

    @Override
    public String toString() { return "#" + id; }
}
