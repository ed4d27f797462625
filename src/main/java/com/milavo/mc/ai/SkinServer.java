/*
 * Serves files from the configured skin directory over HTTP and builds the URLs other code hands
 * out for them. start binds a listener and registers handleSkin for the /skins/ prefix. It then
 * builds baseUrl from a host taken from the config, the game server or detectLanIp. skinUrl only
 * appends a file name to baseUrl, so it returns an empty string until start has succeeded. All
 * state is static and start returns early while a server is held, so at most one listener runs per
 * process.
 */
package com.milavo.mc.ai;

import com.milavo.mc.AIPlayMod;
import com.milavo.mc.config.AIPlayConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.Executors;

import net.minecraft.server.MinecraftServer;

/**
 * 本地皮肤 HTTP 服务器。
 * <p>
 * 将皮肤目录中的文件托管在 http://host:port/skins/ 路径下。
 * </p>
 * <p>
 * 访问地址：优先使用配置中的 {@code publicSkinHost}；
 * 留空时：单机服用 127.0.0.1（仅本机可见），多人服用服务器 IP（局域网可见）。
 * </p>
 */
public class SkinServer {

    /**
     * Non-null only while a listener is running; stop resets it to null so a later start can bind
     * again.
     */
    private static HttpServer server;
    /**
     * Empty until start succeeds, and skinUrl treats empty as not started; stop does not clear it.
     */
    private static String baseUrl = "";

    public static void start(MinecraftServer mcServer) {
        if (server != null) return;

        try {
            int port = AIPlayConfig.get().skinPort;
            HttpServer srv = null;
            IOException bindErr = null;
            // 端口被占用时依次尝试后续的 10 个端口
            for (int i = 0; i < 10; i++) {
                try {
                    // Binds every IPv4 interface so LAN clients can connect, and backlog 0 lets
                    // the library pick its default. With skinPort 8080 the loop tries 8080 through
                    // 8089 and keeps the first that binds.
                    srv = HttpServer.create(new InetSocketAddress("0.0.0.0", port + i), 0);
                    // port changes only after a successful bind, so comparing it with the
                    // configured value below tells whether a fallback port was used.
                    port = port + i;
                    break;
                } catch (IOException e) {
                    bindErr = e;
                }
            }
            // Rethrows the last bind error into the outer catch, which only logs it and leaves
            // server and baseUrl unset.
            if (srv == null) throw bindErr != null ? bindErr : new IOException("无法绑定皮肤端口");
            server = srv;
            if (port != AIPlayConfig.get().skinPort) {
                AIPlayMod.logWarn("皮肤端口 " + AIPlayConfig.get().skinPort + " 被占用，已改用端口 " + port
                    + "（如不想每次占用都换端口，请关闭占用该端口的程序或修改 aiplay/config.json 的 skinPort）");
            }
            server.createContext("/skins/", SkinServer::handleSkin);
            // A cached pool gives concurrent requests their own threads instead of queueing them
            // on one dispatcher thread.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();

            // 优先使用配置中的公网地址
            String host = AIPlayConfig.get().publicSkinHost.trim();
            if (host.isEmpty()) {
                // 单机服用 127.0.0.1；多人服用服务器 IP 供局域网访问
                if (mcServer.method_3724()) {
                    host = "127.0.0.1";
                } else {
                    host = mcServer.method_3819();
                    // A null, empty or wildcard address is not one a client can connect to, so a
                    // LAN address is searched for instead.
                    if (host == null || host.isEmpty() || host.equals("0.0.0.0")) {
                        host = detectLanIp();
                    }
                }
            }
            baseUrl = "http://" + host + ":" + port;
            AIPlayMod.log("皮肤服务器已启动: " + baseUrl + "/skins/"
                + "（如需公网访问，请在 aiplay/config.json 中设置 publicSkinHost）");

        } catch (IOException e) {
            AIPlayMod.logError("皮肤服务器启动失败", e);
        }
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * 返回皮肤文件的可公开访问的 URL。
     */
    public static String skinUrl(String fileName) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            AIPlayMod.logWarn("皮肤服务器尚未启动，无法生成皮肤 URL（请检查日志中皮肤服务器启动是否失败、皮肤端口是否被占用）");
            return "";
        }
        return baseUrl + "/skins/" + fileName;
    }

    private static void handleSkin(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The context matches the /skins/ prefix, so the path always starts with it; a bare
        // /skins/ gives an empty name, which resolves to the directory itself and gets a 404.
        String fileName = path.substring("/skins/".length());
        Path skinDir = AIPlayConfig.getSkinDir().toAbsolutePath().normalize();
        Path file = skinDir.resolve(fileName).normalize();

        // normalize collapses .. segments, so a name like ../config.json resolves outside skinDir
        // and fails startsWith.
        if (!file.startsWith(skinDir) || !Files.exists(file) || Files.isDirectory(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        byte[] data = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        // Lets clients cache a skin for one day (86400 seconds).
        exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
        // Passing the exact byte count sends a fixed Content-Length; closing the stream in the try
        // block ends the exchange.
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private static String detectLanIp() {
        try {
            return Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                .filter(ni -> {
                    try {
                        if (!ni.isUp() || ni.isLoopback() || ni.isVirtual())
                            return false;
                        // Lowercased so the substring checks below ignore case.
                        String n = ni.getName().toLowerCase();
                        return !n.contains("virtual")
                            && !n.contains("wan")
                            && !n.contains("bluetooth")
                            && !n.contains("kernel")
                            && !n.contains("teredo")
                            && !n.contains("6to4")
                            && !n.contains("ip-https")
                            && !n.contains("sstp")
                            && !n.contains("ikev2")
                            && !n.contains("l2tp")
                            && !n.contains("pptp")
                            && !n.contains("direct")
                            && !n.contains("vmware")
                            && !n.contains("hyper-v")
                            && !n.contains("virtualbox");
                    } catch (Exception e) {
                        // An interface whose state cannot be read is skipped rather than ending
                        // the whole search.
                        return false;
                    }
                })
                .flatMap(ni -> Collections.list(ni.getInetAddresses()).stream())
                .filter(a -> a.getAddress().length == 4)
                .filter(a -> !a.isLoopbackAddress())
                .filter(InetAddress::isSiteLocalAddress)
                .map(InetAddress::getHostAddress)
                .findFirst()
                .orElse("127.0.0.1");
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }
}
