// Stand-in for Minecraft's ClientConnection (class_2535): a netty handler that hands read packets on.
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

public class class_2535 extends ChannelInboundHandlerAdapter {
    /** Packets this connection has read. */
    public final List<class_2596> received = new ArrayList<>();

    public class_2535(class_2598 side) {}

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Non-packets throw here; Minecraft's handler passes them on.
        method_10770(ctx, (class_2596) msg);
    }

    /** channelRead0: keeps the packet. */
    protected void method_10770(ChannelHandlerContext ctx, class_2596 packet) {
        received.add(packet);
    }
}
