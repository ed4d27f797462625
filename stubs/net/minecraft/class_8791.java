// Stand-in for Minecraft's SyncedClientOptions (class_8791): a client's language and view distance.
package net.minecraft;

public record class_8791(String language, int viewDistance) {
    /**
     * Minecraft's default language is en_us.
     */
    public static class_8791 method_53821() { return new class_8791("zh_cn", 10); }
}
