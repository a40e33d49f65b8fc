package org.galrerex.gatewayAgent.component.server.bootstrap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Stand-in for the gatewayAgent component library: imports the server agent's beans.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({GateWayServer.class, GatewayAgentConstant.class})
public @interface EnableServerAgent {
}
