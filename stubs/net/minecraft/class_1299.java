// Stand-in for Minecraft's EntityType (class_1299): an id such as "zombie".
package net.minecraft;

public record class_1299(String id) {
    public String method_5882() { return "entity.minecraft." + id; }
}
