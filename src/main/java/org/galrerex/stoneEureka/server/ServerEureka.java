/*
 * Configuration hook that component-scans the server package whenever it is imported.
 */
package org.galrerex.stoneEureka.server;

import org.springframework.context.annotation.ComponentScan;

@ComponentScan(basePackages = {"org.galrerex.stoneEureka.server"})
public class ServerEureka {
}
