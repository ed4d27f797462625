/*
 * Runs a server with a connected client so it can be tried out by hand. A background thread ticks
 * the server about every 50 ms. The main thread reads console lines and queues each one onto the
 * server with execute, so the game work runs in those queued tasks and not on the reading thread.
 * handle turns a line into a command, a chat message, a completion query or a client action. A
 * latch shared by both threads stops the ticking once the queued stop task has run.
 */
package com.milavo.example;

import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHost;

/**
 * The example that plays the host: a console dedicated server with the mod loaded, the operator
 * Steve connected with the client part, ticking 20 times a second. Each console line is what a
 * player or the console would do (see README).
 */
public final class ExampleServer {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = StandInHost.start(Path.of(""));
        // Steve joins as an operator (true), and the client is attached to that player.
        class_310 client = StandInHost.attachClient(server, StandInHost.join(server, "Steve", true));
        CountDownLatch stopped = new CountDownLatch(1);

        Thread ticker = new Thread(() -> {
            // Loops until the stop task counts the latch down; an interrupt also ends the loop.
            while (stopped.getCount() > 0) {
                StandInHost.tick(server);
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }, "Server thread");
        ticker.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // End of input is treated the same as stop.
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String l = line.trim();
            if (!l.isEmpty()) server.execute(() -> handle(server, client, l));
        }
        // Queued after every earlier line, so those lines run before the server stops.
        server.execute(() -> {
            StandInHost.stop(server);
            stopped.countDown();
        });
        stopped.await();
        // The process exits only after the stop task has run on the server.
        System.exit(0);
    }

    private static void handle(MinecraftServer server, class_310 client, String line) {
        class_3222 steve = server.method_3760().method_14566("Steve");
        // Splits into at most three parts, so in "as Alex /give Alex dirt 2" w[2] keeps the whole
        // "/give Alex dirt 2".
        String[] w = line.split(" ", 3);
        if (line.startsWith("/")) {
            server.method_3734().method_44252(steve.method_64396(), line);
        } else if (w[0].equals("as") && w.length == 3) {
            class_3222 p = server.method_3760().method_14566(w[1]);
            // A name that is not online first joins as a new player without operator rights.
            if (p == null) p = StandInHost.join(server, w[1], false);
            if (w[2].startsWith("/")) server.method_3734().method_44252(p.method_64396(), w[2]);
            else StandInHost.chat(p, w[2]);
        } else if (w[0].equals("console") && w.length > 1) {
            // Drops the 8 characters of "console ", so "console time set day" runs "time set day".
            server.method_3734().method_44252(class_2168.ofConsole(server), line.substring(8).trim());
        } else if (w[0].equals("complete") && w.length > 1) {
            // Drops "complete " and one leading slash, because the dispatcher parses commands
            // without it. The suggestions use Steve's source, and join waits for them.
            String partial = line.substring(9).replaceFirst("^/", "");
            StringBuilder sb = new StringBuilder("补全:");
            for (Suggestion s : server.method_3734().getDispatcher().getCompletionSuggestions(partial, steve.method_64396()).join().getList()) {
                sb.append(' ').append(s.getText());
            }
            server.print(sb.toString());
        } else if (w[0].equals("client") && w.length > 1) {
            report(server, client.runCommand(line.substring(7).trim()));
        } else if (line.equals("screen")) {
            server.print(client.describeScreen());
        } else if (w[0].equals("click") && w.length > 1) {
            report(server, client.click(Integer.parseInt(w[1])));
        } else if (w[0].equals("type") && w.length > 1) {
            report(server, client.type(Integer.parseInt(w[1]), w.length > 2 ? w[2] : ""));
        } else {
            // Anything else is chatted as Steve, including "as" with no text and "click" with no
            // number.
            StandInHost.chat(steve, line);
        }
    }

    /**
     * A null result prints nothing; any other result is shown as a client error line.
     */
    private static void report(MinecraftServer server, String error) {
        if (error != null) server.print("[客户端] " + error);
    }
}
