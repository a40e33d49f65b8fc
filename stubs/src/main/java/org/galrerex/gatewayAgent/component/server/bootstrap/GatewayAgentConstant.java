package org.galrerex.gatewayAgent.component.server.bootstrap;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the gatewayAgent component library: the server agent's settings (gateway.agent.server.*).
 */
@Component
@ConfigurationProperties(prefix = "gateway.agent.server")
public class GatewayAgentConstant {
    private int port;
    private String router;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }
}
