// Stand-in for Minecraft's RegistryKey (class_5321): a registry name plus a value id.
package net.minecraft;

import java.util.Objects;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<?> registry, class_2960 value) {
        // A new key each call here, where Minecraft interns keys; equals compares both ids, so
        // lookups still match.
        return new class_5321<>(registry.value, value);
    }

    /** A key naming a registry itself (its registry is "minecraft:root"). */
    public static <T> class_5321<T> ofRegistry(class_2960 id) {
        return new class_5321<>(class_2960.method_60654("root"), id);
    }

    public class_2960 method_29177() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> other && registry.equals(other.registry) && value.equals(other.value);
    }

    @Override
    public int hashCode() { return Objects.hash(registry, value); }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
