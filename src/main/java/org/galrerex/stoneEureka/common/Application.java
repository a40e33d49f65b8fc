/*
 * Server launcher that boots a non-web Spring context over the server and gateway-agent server
 * packages. It loads XML beans from config on the classpath and excludes security and JDBC
 * auto-configuration. After that it fetches the GateWayServer bean and starts it.
 */
package org.galrerex.stoneEureka.common;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.security.reactive.ReactiveSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;
import org.galrerex.gatewayAgent.component.server.bootstrap.GateWayServer;

@SpringBootApplication
@ImportResource(value = {"classpath*:config/*.xml"})
@ComponentScan(basePackages = {"org.galrerex.stoneEureka.server","org.galrerex.gatewayAgent.component.server"})
@EnableAutoConfiguration(exclude = {SecurityAutoConfiguration.class, ReactiveSecurityAutoConfiguration.class,
        DataSourceAutoConfiguration.class
        , DataSourceTransactionManagerAutoConfiguration.class})
public class Application {

    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext ac = new SpringApplicationBuilder(Application.class).web(WebApplicationType.NONE)
                .run(args);
        // The server starts only after run returns, when every singleton bean already exists.
        // getBean throws if no GateWayServer bean is defined, for example when its package is not
        // scanned.
        GateWayServer gws = ac.getBean(GateWayServer.class);
        gws.start();
    }

}
