package org.galrerex.stoneEureka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonParser;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ImportResource;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.galrerex.gatewayAgent.component.protobuf.Message;
import org.galrerex.gatewayAgent.component.server.bootstrap.GateWayServer;
import org.galrerex.stoneEureka.client.EnableClientEureka;
import org.galrerex.stoneEureka.client.EurekaClient;
import org.galrerex.stoneEureka.client.handler.EureKaClientGateWayClientHelper;
import org.galrerex.stoneEureka.client.handler.EureKaClientHandler;
import org.galrerex.stoneEureka.client.service.enreka.IEurekaClientService;
import org.galrerex.stoneEureka.common.Application;
import org.galrerex.stoneEureka.server.EnableServerEureka;

/**
 * The eureka server and client over a real link and a real Redis, on a test port and test Redis names.
 */
class StoneEurekaTest {
    private static final String ROUTES = "test_gateway_routes";
    private static final String ROUTE_NOTIFY = "test_gateway_route_notify";
    private static final String APP_ROUTES = "test_app_routes";
    private static final String TOKEN = "test-token";
    private static final BlockingQueue<Map<String, Object>> SERVICED = new LinkedBlockingQueue<>();

    private static String[] args(int port) {
        return new String[]{"--gateway.agent.server.port=" + port, "--gateway.agent.client.port=" + port,
                "--gateway.agent.server.router=testRouter", "--eureka.client.app.token=" + TOKEN,
                "--eureka.server.gateway-routes=" + ROUTES, "--eureka.server.gateway-route-notify=" + ROUTE_NOTIFY,
                "--eureka.server.app-routes=" + APP_ROUTES, "--eureka.server.app-route-notify=test_app_route_notify"};
    }

    private static ConfigurableApplicationContext run(Class<?> source, String[] args) {
        return new SpringApplicationBuilder(source).web(WebApplicationType.NONE).run(args);
    }

    private static <T> T poll(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        throw new AssertionError("not seen in 10 seconds");
    }

    private static void assertJson(String expected, Object actual) {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString((String) actual));
    }

    @Test
    void clientAnnouncesItsAppAndItsRouteGoesWithTheLink() throws Exception {
        String[] args = args(18761);
        try (ConfigurableApplicationContext server = run(Application.class, args)) {
            server.getBean(GateWayServer.class).start();
            StringRedisTemplate redis = server.getBean(StringRedisTemplate.class);
            BlockingQueue<String> notices = new LinkedBlockingQueue<>();
            RedisConnection subscriber = redis.getRequiredConnectionFactory().getConnection();
            subscriber.subscribe((message, pattern) -> notices.add(new String(message.getBody())), ROUTE_NOTIFY.getBytes());
            try {
                try (ConfigurableApplicationContext client = run(EurekaClient.class, args)) {
                    assertJson("{\"id\":\"test-token\",\"predicates\":[{\"name\":\"Method\",\"args\":{\"methods\":\"GET\"}},"
                            + "{\"name\":\"Path\",\"args\":{\"pattern\":\"/demo/**\",\"pathPattern\":\"/demo/**\",\"appName\":\"demo\"}},"
                            + "{\"name\":\"Header\",\"args\":{\"header\":\"versionInfo\",\"regexp\":\"1.0.0\"}}],"
                            + "\"filters\":[{\"name\":\"StripPrefix\",\"args\":{\"parts\":\"1\"}}],"
                            + "\"uri\":\"http://localhost:8080\",\"appEnable\":\"true\"}",
                            poll(() -> redis.opsForHash().get(ROUTES, TOKEN)));
                    assertEquals(ROUTE_NOTIFY, notices.poll(10, TimeUnit.SECONDS));
                }
                poll(() -> redis.opsForHash().hasKey(ROUTES, TOKEN) ? null : true);
                assertEquals(ROUTE_NOTIFY, notices.poll(10, TimeUnit.SECONDS));
            } finally {
                subscriber.close();
                redis.delete(ROUTES);
            }
        }
    }

    @Test
    void embeddedClientSendsCommandsToEmbeddedServer() throws Exception {
        String[] args = args(18762);
        try (ConfigurableApplicationContext server = run(ServerApp.class, args)) {
            server.getBean(GateWayServer.class).start();
            StringRedisTemplate redis = server.getBean(StringRedisTemplate.class);
            try (ConfigurableApplicationContext client = run(ClientApp.class, args)) {
                poll(() -> redis.opsForHash().get(ROUTES, TOKEN));
                Channel channel = client.getBean(EureKaClientGateWayClientHelper.class).getChannel();
                BlockingQueue<Message.RouterResponse> pongs = new LinkedBlockingQueue<>();
                channel.pipeline().addBefore(channel.pipeline().context(EureKaClientHandler.class).name(), "probe",
                        new ChannelInboundHandlerAdapter() {
                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                ((Message.RouterMessage) msg).getResponseList().stream()
                                        .filter(v -> v.getCmd().getCommand().equals("app@ping")).forEach(pongs::add);
                                ctx.fireChannelRead(msg);
                            }
                        });
                EureKaClientHandler handler = channel.pipeline().get(EureKaClientHandler.class);

                handler.sendMessage("app@vertx@version", "{\"token\":\"vertx-token\",\"appName\":\"vertx\","
                        + "\"appVersion\":\"2.0\",\"appServer\":\"http://localhost:9000\"}", 2L, "test");
                assertJson("{\"id\":\"vertx-token\",\"predicates\":[{\"name\":\"Path\",\"args\":{\"appName\":\"vertx\"}},"
                                + "{\"name\":\"Header\",\"args\":{\"header\":\"versionInfo\",\"regexp\":\"2.0\"}}],\"filters\":[]}",
                        poll(() -> redis.opsForHash().get(APP_ROUTES, "vertx-token")));

                handler.sendMessage("app@register@version", "{\"token\":\"\",\"appName\":\"anonymous\"}", 3L, "test");
                handler.sendMessage("app@ping", "", 4L, "test");
                Message.RouterResponse pong = pongs.poll(10, TimeUnit.SECONDS);
                assertNotNull(pong);
                assertEquals(4L, pong.getSeq());
                assertEquals("testRouter", pong.getRouter());
                assertEquals("{\"data\":\"ok\"}", pong.getSerializedData().toStringUtf8());
                Map<String, Object> serviced = SERVICED.poll(10, TimeUnit.SECONDS);
                assertNotNull(serviced);
                assertEquals("ok", serviced.get("data"));
                assertEquals("app@ping", serviced.get("cmd"));
                assertEquals(Collections.singleton(TOKEN), redis.opsForHash().keys(ROUTES));
            } finally {
                redis.delete(Arrays.asList(ROUTES, APP_ROUTES));
            }
        }
    }

    @EnableAutoConfiguration
    @EnableServerEureka
    @ImportResource("classpath*:config/*.xml")
    static class ServerApp {
    }

    @EnableAutoConfiguration
    @EnableClientEureka
    @ImportResource("classpath*:config/*.xml")
    static class ClientApp {
        @Bean
        IEurekaClientService pingService() {
            return new IEurekaClientService() {
                @Override
                public void doService(Map<String, Object> data, EureKaClientHandler eureKaClientHandler) {
                    SERVICED.add(data);
                }

                @Override
                public boolean isCmd(String cmd) {
                    return "app@ping".equals(cmd);
                }
            };
        }
    }
}
