// Stand-in for Minecraft's MinecraftClient (class_310): the one client, attached to a server player, with its task queue, screen and client commands.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    /** The scaled GUI size of a 1280 x 720 window at GUI scale 2. */
    public static final int SCREEN_WIDTH = 640;
    public static final int SCREEN_HEIGHT = 360;

    private static volatile class_310 instance;

    /** currentScreen: null when no screen is open. */
    public class_437 field_1755;

    private final MinecraftServer server;
    private volatile class_3222 player;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<FabricClientCommandSource> commandDispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource commandSource = new FabricClientCommandSource() { };

    private class_310(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /** getInstance: the client started by the host, or null before it starts. */
    public static class_310 method_1551() {
        return instance;
    }

    /**
     * For the host: connects the client to this server player. A new client gets a fresh command
     * dispatcher and fires ClientCommandRegistrationCallback once. Called again with the same server
     * and a player of the same UUID (the new player object after a respawn), it only moves the
     * attachment to that object.
     */
    public static synchronized class_310 startStandIn(MinecraftServer server, class_3222 player) {
        class_310 current = instance;
        if (current != null && current.server == server && current.isAttachedTo(player)) {
            current.player = player;
            return current;
        }
        class_310 client = new class_310(server, player);
        instance = client;
        ClientCommandRegistrationCallback.EVENT.invoker().register(client.commandDispatcher, new class_7157());
        return client;
    }

    public MinecraftServer getStandInServer() {
        return server;
    }

    /** The server player this client plays as. */
    public class_3222 getStandInPlayer() {
        return player;
    }

    /** True when the player is this client's player (the same object, or the same UUID). */
    public boolean isAttachedTo(class_3222 other) {
        class_3222 own = player;
        if (own == null || other == null) {
            return false;
        }
        return own == other || own.method_5667().equals(other.method_5667());
    }

    /** Queues the task for the client's next tick. */
    public void execute(Runnable task) {
        // Always queues, even on the client thread, where Minecraft's execute runs the task at
        // once.
        tasks.add(task);
    }

    /** Runs the tasks queued before this tick; tasks they queue run on the next tick. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
    }

    /** setScreen: shows the screen (null for none) and initialises it at 640 x 360. */
    public void method_1507(class_437 screen) {
        // The old screen gets no removed() call, and null always clears; Minecraft calls removed()
        // and may open the title or death screen instead.
        this.field_1755 = screen;
        if (screen != null) {
            screen.init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    /** Runs a client command line (a leading '/' is optional); returns the error message, or null. */
    public String runCommand(String line) {
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        try {
            commandDispatcher.execute(command, commandSource);
            return null;
        } catch (CommandSyntaxException e) {
            return e.getMessage();
        }
    }

    /**
     * The open screen as text: title, each string drawn, then the widgets numbered from 1, each
     * with its position and size (x,y wxh).
     */
    public String describeScreen() {
        class_437 screen = field_1755;
        if (screen == null) {
            return "no screen";
        }
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0.0f);
        StringBuilder out = new StringBuilder("Screen: ").append(screen.getTitle().getString());
        for (String text : context.texts()) {
            out.append("\n  text: ").append(text);
        }
        List<class_364> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            out.append("\n  [").append(i + 1).append("] ");
            class_364 widget = widgets.get(i);
            if (widget instanceof class_4185 button) {
                out.append("button \"").append(button.getMessage().getString()).append('"')
                        .append(button.bounds());
            } else if (widget instanceof class_342 field) {
                out.append("text field \"").append(field.method_1882()).append('"')
                        .append(field.bounds());
                if (field.getPlaceholder() != null) {
                    out.append(" (").append(field.getPlaceholder().getString()).append(')');
                }
            } else {
                out.append(widget.getClass().getSimpleName());
            }
        }
        return out.toString();
    }


    /** Presses button n (numbered from 1 as in describeScreen); returns the error message, or null. */
    public String click(int n) {
        class_364 widget = widget(n);
        if (widget instanceof class_4185 button) {
            button.onPress();
            return null;
        }
        return widget == null ? noWidget(n) : "Widget " + n + " is not a button";
    }

    /** Sets the text of text field n (cut to its maximum length); returns the error message, or null. */
    public String type(int n, String text) {
        class_364 widget = widget(n);
        if (widget instanceof class_342 field) {
            field.method_1852(text);
            return null;
        }
        return widget == null ? noWidget(n) : "Widget " + n + " is not a text field";
    }

    private class_364 widget(int n) {
        class_437 screen = field_1755;
        if (screen == null || n < 1 || n > screen.children().size()) {
            return null;
        }
        return screen.children().get(n - 1);
    }

    private String noWidget(int n) {
        return field_1755 == null ? "No screen is open" : "No widget " + n;
    }
}
