/*
 * Gives an AI player a connection backed by an in-memory Netty channel, so code expecting a live
 * channel runs while nothing reaches a socket.
 */
package com.milavo.mc.player;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2598;

/**
 * 假人客户端连接。在构造器中创建一个 {@link EmbeddedChannel} 并把 this 作为 handler 加入，
 * 使连接相关方法能正常工作而实际不收发网络包。
 */
public class FakeClientConnection extends class_2535 {

    public FakeClientConnection(class_2598 side) {
        super(side);
        // 内存通道，仅用于让连接状态相关调用走通
        new EmbeddedChannel(this);
    }

    /**
     * Each message is cast to class_2596 before the parent's method_10770, so any other type
     * throws ClassCastException.
     */
    protected void channelRead0(ChannelHandlerContext context, Object msg) throws Exception {
        super.method_10770(context, (class_2596) msg);
    }
}
