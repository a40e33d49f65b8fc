package org.galrerex.gatewayAgent.component.server.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.galrerex.gatewayAgent.component.protobuf.Message;
import org.galrerex.gatewayAgent.component.server.bootstrap.GatewayAgentConstant;

/**
 * Stand-in for the gatewayAgent component library: the base of the handler that serves one application link.
 */
public abstract class GateWayServerHandler extends SimpleChannelInboundHandler<Message.RouterMessage> {
    private GatewayAgentConstant gatewayAgentConstant;

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }

    public GatewayAgentConstant getGatewayAgentConstant() {
        return gatewayAgentConstant;
    }

    public void setGatewayAgentConstant(GatewayAgentConstant gatewayAgentConstant) {
        this.gatewayAgentConstant = gatewayAgentConstant;
    }
}
