package org.galrerex.gatewayAgent.component.client.handler;

import io.netty.channel.SimpleChannelInboundHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.galrerex.gatewayAgent.component.protobuf.Message;

/**
 * Stand-in for the gatewayAgent component library: the base of the handler of the client's link.
 */
public abstract class GateWayClientHandler extends SimpleChannelInboundHandler<Message.RouterMessage> {
    protected final Logger logger = LogManager.getLogger(getClass());
}
