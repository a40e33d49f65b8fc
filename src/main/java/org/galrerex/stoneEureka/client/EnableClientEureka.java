/*
 * Marker annotation for configuration classes: it imports ClientEureka and carries
 * EnableClientAgent, so applying it turns both on at once.
 */
package org.galrerex.stoneEureka.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.galrerex.gatewayAgent.component.client.bootstrap.EnableClientAgent;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({ClientEureka.class})
@EnableClientAgent
public @interface EnableClientEureka {
}
