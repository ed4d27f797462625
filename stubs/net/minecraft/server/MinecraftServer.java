// Stand-in for Minecraft's dedicated server: worlds, players, commands, a task queue and the tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_2170 commandManager;
    private int ticks;
    /** server-ip of server.properties: this machine. */
    private String serverIp = "127.0.0.1";
    private volatile Consumer<String> output = System.out::println;

    /**
     * Only the overworld and the Nether exist here; a real server also loads the End.
     */
    public MinecraftServer() {
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        worlds.put(class_1937.NETHER, new class_3218(this, class_1937.NETHER));
    }

    /** Builds the command dispatcher (the host then fires CommandRegistrationCallback on it). */
    public class_2170 createCommandManager() {
        commandManager = new class_2170(this);
        return commandManager;
    }

    public class_2170 method_3734() { return commandManager; }
    public class_3324 method_3760() { return playerManager; }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public List<class_3218> getWorlds() { return new ArrayList<>(worlds.values()); }
    public int method_3780() { return ticks; }
    /** isSingleplayer: a dedicated server. */
    public boolean method_3724() { return false; }
    public String method_3819() { return serverIp; }

    /** Queues a task for the tick thread; callable from any thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: queued tasks, then every world. */
    public void tick() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            try {
                r.run();
            } catch (RuntimeException e) {
                print("[错误] 任务执行异常: " + e);
            }
        }
        ticks++;
        for (class_3218 w : getWorlds()) w.tick();
    }

    /** What the console shows. */
    public void print(String line) { output.accept(line); }

    public void setOutput(Consumer<String> output) { this.output = output; }
}
