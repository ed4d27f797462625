// Stand-in for Minecraft's ServerWorld (class_3218): a world with a spawn point and chunk manager.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final ServerChunkManager chunkManager = new ServerChunkManager();
    private final SpawnPoint spawnPoint = new SpawnPoint(new class_2338(0, SURFACE_Y + 1, 0));

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(server, key); }

    public ServerChunkManager method_14178() { return chunkManager; }

    public SpawnPoint method_74854() { return spawnPoint; }

    /** Stand-in for ServerChunkManager: chunks are always loaded here. */
    public static class ServerChunkManager {
        public void method_14096(class_3222 player) {}
    }

    /** Stand-in for the world spawn point. */
    public record SpawnPoint(class_2338 method_74897) {}
}
