package org.galrerex.gatewayAgent.component.common;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.function.Supplier;

import org.galrerex.gatewayAgent.component.protobuf.Message;

/**
 * Stand-in for the gatewayAgent component library: the link's codec (varint32 length framing, protobuf
 * RouterMessage) followed by the handler that serves the link.
 */
public class RouterChannelInitializer extends ChannelInitializer<SocketChannel> {
    private final Supplier<ChannelHandler> handler;

    public RouterChannelInitializer(Supplier<ChannelHandler> handler) {
        this.handler = handler;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                new ProtobufDecoder(Message.RouterMessage.getDefaultInstance()),
                new ProtobufVarint32LengthFieldPrepender(),
                new ProtobufEncoder(),
                handler.get());
    }
}
