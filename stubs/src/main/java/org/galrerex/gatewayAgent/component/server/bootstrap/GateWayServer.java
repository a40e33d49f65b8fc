package org.galrerex.gatewayAgent.component.server.bootstrap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.galrerex.gatewayAgent.component.common.RouterChannelInitializer;
import org.galrerex.gatewayAgent.component.server.handler.GateWayServerHandler;

/**
 * Stand-in for the gatewayAgent component library's server agent: listens on the configured port and serves
 * each connection with a fresh GateWayServerHandler bean of the context.
 */
@Component
public class GateWayServer implements DisposableBean {
    protected final Logger logger = LogManager.getLogger(getClass());
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private GatewayAgentConstant gatewayAgentConstant;
    private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
    private final EventLoopGroup workerGroup = new NioEventLoopGroup();

    public void start() throws InterruptedException {
        new ServerBootstrap().group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new RouterChannelInitializer(() -> applicationContext.getBean(GateWayServerHandler.class)))
                .bind(gatewayAgentConstant.getPort()).sync();
        logger.info("gateway server listening on port {}", gatewayAgentConstant.getPort());
    }

    @Override
    public void destroy() {
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }
}
