/*
 * Checks that startup creates the skins folder and a config file with defaults. It checks that a
 * reload keeps a hand-edited field and writes the missing defaults back. It also checks that the
 * skin HTTP server serves only files from that folder, frees its port when the server stops, and
 * moves to another port when its own port is taken.
 */
package com.milavo.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.mc.ai.SkinServer;
import com.milavo.mc.config.AIPlayConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.Test;

/** Loading and the skin server. */
class LoadingAndSkinServerTest {

    @Test
    void loadingWritesDefaultsAndKeepsHandEditedFields() throws Exception {
        Path config = TestHost.GAME_DIR.resolve("aiplay/config.json");
        assertTrue(Files.isDirectory(TestHost.GAME_DIR.resolve("aiplay/skins")));
        String original = Files.readString(config);
        assertTrue(original.contains("\"skinPort\": 8891"), original);
        try {
            // The file holds only one field, so init must keep that field and write the defaults
            // back around it.
            Files.writeString(config, "{\"defaultModel\": \"hand-model\"}");
            AIPlayConfig.init();
            String written = Files.readString(config);
            assertTrue(written.contains("\"defaultModel\": \"hand-model\""), written);
            assertTrue(written.contains("\"skinPort\": 8891") && written.contains("\"ais\""), written);
        } finally {
            // Restores the file and reloads it, because every test in the JVM shares this config.
            Files.writeString(config, original);
            AIPlayConfig.init();
        }
    }

    @Test
    void skinServerServesFilesRefusesOthersAndStopsWithTheServer() throws Exception {
        // Arbitrary bytes; the test only checks that they come back exactly.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(TestHost.GAME_DIR.resolve("aiplay/skins/alex.png"), png);
        String url = SkinServer.skinUrl("alex.png");
        int port = URI.create(url).getPort();

        HttpURLConnection ok = (HttpURLConnection) URI.create("http://127.0.0.1:" + port + "/skins/alex.png").toURL().openConnection();
        assertEquals(200, ok.getResponseCode());
        try (InputStream in = ok.getInputStream()) { assertArrayEquals(png, in.readAllBytes()); }
        HttpURLConnection missing = (HttpURLConnection) URI.create("http://127.0.0.1:" + port + "/skins/none.png").toURL().openConnection();
        assertEquals(404, missing.getResponseCode());
        // A ../ path must not reach config.json, one level above the skins folder.
        assertTrue(rawStatusLine(port, "/skins/../config.json").contains(" 404"));

        // Stopping the server frees the port; a busy port moves the skin server to the next one.
        StandInHost.stop(TestHost.SERVER);
        // Keeping the old port busy forces start to pick a different one.
        try (ServerSocket busy = new ServerSocket(port)) {
            SkinServer.start(TestHost.SERVER);
            int moved = URI.create(SkinServer.skinUrl("alex.png")).getPort();
            assertNotEquals(port, moved);
            SkinServer.stop();
        }
        // Started again once the port is free, so later tests find a running skin server.
        SkinServer.start(TestHost.SERVER);
    }

    /** Sends the path as typed, so no client tidies the "..". */
    private static String rawStatusLine(int port, String path) throws Exception {
        // Connection: close lets the server end the reply. The first 12 bytes, such as "HTTP/1.1
        // 404", hold the status code.
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return new String(s.getInputStream().readNBytes(12), StandardCharsets.US_ASCII);
        }
    }
}
