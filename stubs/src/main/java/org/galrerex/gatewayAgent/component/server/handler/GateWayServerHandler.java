package org.galrerex.gatewayAgent.component.server.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.galrerex.gatewayAgent.component.protobuf.Message;
import org.galrerex.gatewayAgent.component.server.bootstrap.GatewayAgentConstant;

/**
 * Stand-in for the gatewayAgent component library: the base of the handler that serves one application link.
 */
public abstract class GateWayServerHandler extends SimpleChannelInboundHandler<Message.RouterMessage> {
    private String reqCmd;
    private long seq;
    private GatewayAgentConstant gatewayAgentConstant;

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }

    public String getReqCmd() {
        return reqCmd;
    }

    public void setReqCmd(String reqCmd) {
        this.reqCmd = reqCmd;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public GatewayAgentConstant getGatewayAgentConstant() {
        return gatewayAgentConstant;
    }

    public void setGatewayAgentConstant(GatewayAgentConstant gatewayAgentConstant) {
        this.gatewayAgentConstant = gatewayAgentConstant;
    }
}
