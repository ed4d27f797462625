// Stand-in for Minecraft's PlayerManager (class_3324): the player list, operators, broadcasts, joining and respawning.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public void addOperator(UUID id) { operators.add(id); }

    public boolean method_14569(class_11560 entry) { return operators.contains(entry.id()); }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** broadcast: every player and the console see it. */
    public void method_43514(class_2561 text, boolean overlay) {
        server.print("[广播] " + text.getString());
        // overlay is ignored here; Minecraft shows such text on the action bar.
        for (class_3222 p : players) p.messages.add(text.getString());
    }

    /** onPlayerConnect: the player gets a network handler and enters the list and its world. */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 data) {
        new class_3244(server, connection, player, data);
        players.add(player);
        player.method_51469().addEntity(player);
        method_43514(class_2561.method_43470(player.method_7334().name() + " joined the game"), false);
    }

    /** remove: out of the list and out of its world. */
    public void method_14611(class_3222 player) {
        players.remove(player);
        if (!player.method_31481()) player.method_31745(class_1297.class_5529.UNLOADED_WITH_PLAYER);
    }

    /**
     * respawnPlayer: the old player leaves its world and a new player object with the same profile
     * takes its place in the list, at the overworld spawn.
     */
    public class_3222 method_14556(class_3222 old, boolean alive, class_1297.class_5529 reason) {
        players.remove(old);
        old.method_31745(reason);
        // Always the overworld spawn here; Minecraft uses the player's respawn point and copies
        // their data.
        class_3222 fresh = new class_3222(server, server.method_30002(), old.method_7334(), class_8791.method_53821());
        fresh.field_13987 = old.field_13987;
        players.add(fresh);
        server.method_30002().addEntity(fresh);
        return fresh;
    }
}
