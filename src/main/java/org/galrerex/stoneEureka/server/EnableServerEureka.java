/*
 * Marker annotation for configuration classes: it imports ServerEureka, which scans the server
 * package, and carries EnableServerAgent.
 */
package org.galrerex.stoneEureka.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.galrerex.gatewayAgent.component.server.bootstrap.EnableServerAgent;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({ServerEureka.class})
@EnableServerAgent
public @interface EnableServerEureka {
}
