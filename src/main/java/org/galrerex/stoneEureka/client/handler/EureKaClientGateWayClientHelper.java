/*
 * Announces this application to the eureka server each time the Spring context is refreshed. It
 * copies every EurekaClientConstant setting into a map and serializes that map. It then passes the
 * result, as command app@register@version with sequence 1, to the EureKaClientHandler found in the
 * pipeline of the channel it holds. Each ContextRefreshedEvent sends the message again.
 */
package org.galrerex.stoneEureka.client.handler;

import io.netty.channel.Channel;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.galrerex.stone.commmon.util.JsonUtil;
import org.galrerex.stoneEureka.client.EurekaClientConstant;

/**
 * 客户端连上eureka且容器启动后, 注册应用的路由
 */
@Component
public class EureKaClientGateWayClientHelper implements ApplicationListener<ContextRefreshedEvent> {
    /**
     * This is the link to the server. It must be set before the refresh event arrives, because
     * onApplicationEvent reaches the handler only through it.
     */
    private Channel channel;
    @Autowired
    EurekaClientConstant eurekaClientConstant;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // A capacity of 16 holds the eight entries below without resizing, since the threshold is
        // 16 × 0.75 = 12.
        Map<String, Object> data = new HashMap<>(16);
        data.put("token", eurekaClientConstant.getToken());
        data.put("appName", eurekaClientConstant.getAppName());
        data.put("appPath", eurekaClientConstant.getAppPath());
        data.put("appVersion", eurekaClientConstant.getAppVersion());
        data.put("appServer", eurekaClientConstant.getAppServer());
        data.put("appEnable", eurekaClientConstant.getAppEnable());
        // The lists go in as JSON text nested inside the outer JSON, so the receiver finds strings
        // under these two keys, not arrays.
        data.put("appPredicates", JsonUtil.toJson(eurekaClientConstant.getAppPredicates()));
        data.put("appFilters", JsonUtil.toJson(eurekaClientConstant.getAppFilters()));
        // Sequence 1 marks the registration; the embedded test's probe skips replies with seq 1
        // for that reason.
        channel.pipeline().get(EureKaClientHandler.class)
                .sendMessage("app@register@version", JsonUtil.toJson(data), 1L, eurekaClientConstant.getAppName());
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
