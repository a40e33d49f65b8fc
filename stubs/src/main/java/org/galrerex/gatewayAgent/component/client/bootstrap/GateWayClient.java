package org.galrerex.gatewayAgent.component.client.bootstrap;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Component;
import org.galrerex.gatewayAgent.component.client.handler.GateWayClientHandler;
import org.galrerex.gatewayAgent.component.common.RouterChannelInitializer;

/**
 * Stand-in for the gatewayAgent component library's client agent: when the context starts it connects to
 * gateway.agent.client.host and port with the context's GateWayClientHandler bean; closing the context closes the link.
 */
@Component
public class GateWayClient implements SmartLifecycle {
    @Value("${gateway.agent.client.host}")
    private String host;
    @Value("${gateway.agent.client.port}")
    private int port;
    @Autowired
    private ApplicationContext applicationContext;
    private EventLoopGroup group;
    private Channel channel;

    @Override
    public void start() {
        GateWayClientHandler handler = applicationContext.getBean(GateWayClientHandler.class);
        group = new NioEventLoopGroup(1);
        channel = new Bootstrap().group(group)
                .channel(NioSocketChannel.class)
                .handler(new RouterChannelInitializer(() -> handler))
                .connect(host, port).syncUninterruptibly().channel();
    }

    @Override
    public void stop() {
        channel.close().syncUninterruptibly();
        group.shutdownGracefully();
    }

    @Override
    public boolean isRunning() {
        return group != null && !group.isShuttingDown();
    }
}
