package org.galrerex.gatewayAgent.component.common;

import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;
import io.netty.util.internal.PlatformDependent;

import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for the gatewayAgent component library: the open application links, written from this project's callers.
 */
public class APPChannel {

    public static final ConcurrentMap<String, String> channelTokens = PlatformDependent.newConcurrentHashMap();

    public static final ConcurrentMap<String, String> tokenChannels = PlatformDependent.newConcurrentHashMap();

    public static final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

}
