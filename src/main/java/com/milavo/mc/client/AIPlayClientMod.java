/*
 * Registers the client-side /aiplayminecraft command and the receiver for UI snapshots sent by the
 * server. The ui literal opens the management screen locally. Any other argument text is rebuilt
 * into the full command string and sent to the server in a command packet. Incoming snapshots are
 * handed to the management screen on the client thread.
 */
package com.milavo.mc.client;

import com.milavo.mc.network.AIPlayPackets;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * 客户端：注册 /aiplayminecraft 客户端命令（ui 子命令打开管理界面，其余参数转发给服务端执行），
 * 并接收服务端发来的界面快照。
 */
public class AIPlayClientMod implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // 注册客户端命令：补全在客户端完成，参数原样发送给服务端执行。
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("aiplayminecraft")
                        // ui 子命令打开管理界面；其他参数把完整命令文本发回服务端执行。
                        .then(ClientCommandManager.literal("ui")
                                .executes(ctx -> {
                                    // 在客户端线程上打开界面
                                    class_310.method_1551().execute(AIPlayUiScreen::open);
                                    // Returning 1 reports a single success to Brigadier; the
                                    // screen itself opens later, when the client thread runs the
                                    // queued task.
                                    return 1;
                                })
                        )
                        .then(ClientCommandManager.argument("args", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    // The greedy argument holds everything after the command name,
                                    // so prefixing the literal restores the whole command line as
                                    // typed, without the slash.
                                    String input = "aiplayminecraft " + StringArgumentType.getString(ctx, "args");
                                    ClientPlayNetworking.send(new AIPlayPackets.CommandPacket(input));
                                    return 1;
                                })
                        )
        ));

        // The update is queued with execute so it runs on the client thread, the same thread that
        // builds and draws the screen.
        ClientPlayNetworking.registerGlobalReceiver(AIPlayPackets.UiSnapshotPacket.TYPE,
                (packet, context) -> context.client().execute(() -> AIPlayUiScreen.onSnapshot(packet)));
    }
}
