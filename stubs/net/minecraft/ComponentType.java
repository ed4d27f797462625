// Stand-in for Minecraft's ComponentType: the key of one kind of item stack data.
package net.minecraft;

public final class ComponentType<T> {
    private final String name;

    public ComponentType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
