/*
 * Names of the Redis keys, bound from eureka.server.* properties. As the tests use them,
 * gatewayRoutes and appRoutes are hashes whose fields are tokens and whose values are route JSON.
 * gatewayRouteNotify is the channel that gets a message when a gateway route is added or removed,
 * and that message's body is the channel name itself. Each name stays null unless it is
 * configured.
 */
package org.galrerex.stoneEureka.server;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 网关在redis中的路由表与通知频道 (eureka.server.*)
 */
@Component
@ConfigurationProperties(prefix = "eureka.server")
public class GatewayConstant {
    private String gatewayRoutes;
    private String gatewayRouteNotify;
    private String appRoutes;
    private String appRouteNotify;

    public String getGatewayRoutes() {
        return gatewayRoutes;
    }

    public void setGatewayRoutes(String gatewayRoutes) {
        this.gatewayRoutes = gatewayRoutes;
    }

    public String getGatewayRouteNotify() {
        return gatewayRouteNotify;
    }

    public void setGatewayRouteNotify(String gatewayRouteNotify) {
        this.gatewayRouteNotify = gatewayRouteNotify;
    }

    public String getAppRoutes() {
        return appRoutes;
    }

    public void setAppRoutes(String appRoutes) {
        this.appRoutes = appRoutes;
    }

    public String getAppRouteNotify() {
        return appRouteNotify;
    }

    public void setAppRouteNotify(String appRouteNotify) {
        this.appRouteNotify = appRouteNotify;
    }
}
