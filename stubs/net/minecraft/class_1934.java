// Stand-in for Minecraft's GameMode (class_1934).
package net.minecraft;

public enum class_1934 {
    /**
     * Only survival here; Minecraft also has creative, adventure and spectator.
     */
    SURVIVAL("survival");

    private final String name;

    class_1934(String name) { this.name = name; }

    public String method_8381() { return name; }
}
