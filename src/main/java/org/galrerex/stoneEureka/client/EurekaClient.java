/*
 * Client launcher that boots a non-web Spring context over the client and gateway-agent client
 * packages. It loads XML beans from config on the classpath and excludes security and JDBC
 * auto-configuration.
 */
package org.galrerex.stoneEureka.client;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.security.reactive.ReactiveSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication
@ImportResource(value = {"classpath*:config/*.xml"})
@ComponentScan(basePackages = {"org.galrerex.stoneEureka.client", "org.galrerex.gatewayAgent.component.client"})
@EnableAutoConfiguration(exclude = {SecurityAutoConfiguration.class,
        ReactiveSecurityAutoConfiguration.class,
        DataSourceAutoConfiguration.class,
        DataSourceTransactionManagerAutoConfiguration.class})
public class EurekaClient {
    public static void main(String[] args) throws Exception {
        // With WebApplicationType.NONE no embedded web server is started, and run returns once the
        // context has been refreshed.
        new SpringApplicationBuilder(EurekaClient.class).web(WebApplicationType.NONE)
                .run(args);
        // Keeps main busy for five minutes after startup; the JVM stays up past that only if the
        // context left non-daemon threads running.
        TimeUnit.MINUTES.sleep(5);
    }
}
