/*
 * Runs a eureka server and client as two Spring contexts in one JVM, over a real local socket and
 * a real Redis, with test-only port, key and channel names passed as command-line properties. The
 * first test checks that a standalone client's registration lands as route JSON in a Redis hash
 * with a notice published. It also checks that the route stays while a second link holds the same
 * token and goes once no link does. The second test embeds both sides, sends several commands back
 * to back and checks each reply. It also checks that the server's reply to app@ping reaches the
 * client-side service for that command.
 */
package org.galrerex.stoneEureka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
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
import org.galrerex.gatewayAgent.component.common.APPChannel;
import org.galrerex.gatewayAgent.component.protobuf.Message;
import org.galrerex.gatewayAgent.component.server.bootstrap.GateWayServer;
import org.galrerex.stoneEureka.client.EnableClientEureka;
import org.galrerex.stoneEureka.client.EurekaClient;
import org.galrerex.stoneEureka.client.handler.EureKaClientGateWayClientHelper;
import org.galrerex.stoneEureka.client.handler.EureKaClientHandler;
import org.galrerex.stoneEureka.client.service.enreka.IEurekaClientService;
import org.galrerex.stoneEureka.common.Application;
import org.galrerex.stoneEureka.server.EnableServerEureka;
import org.galrerex.stoneEureka.server.service.IEurekaService;

/**
 * The eureka server and client over a real link and a real Redis, on a test port and test Redis names.
 */
class StoneEurekaTest {
    /**
     * These hash and channel names are shared by both tests, and the second test expects ROUTES to
     * hold only TOKEN, so the two tests must not run at the same time.
     */
    private static final String ROUTES = "test_gateway_routes";
    private static final String ROUTE_NOTIFY = "test_gateway_route_notify";
    private static final String APP_ROUTES = "test_app_routes";
    /**
     * This is the token the client registers, so it is also the field name in ROUTES and the
     * stored route's id.
     */
    private static final String TOKEN = "test-token";
    /**
     * Filled by ClientApp's ping service. The server's app@wait service waits on it and the test
     * then reads it. It is static because those beans live in other contexts.
     */
    private static final BlockingQueue<Map<String, Object>> SERVICED = new LinkedBlockingQueue<>();

    /**
     * Both contexts get the same list. The server listens on the port and the client connects to
     * it, testRouter comes back in every reply, and the eureka.server names point the server at
     * the test keys.
     */
    private static String[] args(int port) {
        return new String[]{"--gateway.agent.server.port=" + port, "--gateway.agent.client.port=" + port,
                "--gateway.agent.server.router=testRouter", "--eureka.client.app.token=" + TOKEN,
                "--eureka.server.gateway-routes=" + ROUTES, "--eureka.server.gateway-route-notify=" + ROUTE_NOTIFY,
                "--eureka.server.app-routes=" + APP_ROUTES, "--eureka.server.app-route-notify=test_app_route_notify"};
    }

    /**
     * WebApplicationType.NONE builds each context without a web server, so only the agent port is
     * opened.
     */
    private static ConfigurableApplicationContext run(Class<?> source, String[] args) {
        return new SpringApplicationBuilder(source).web(WebApplicationType.NONE).run(args);
    }

    /**
     * Calls probe every 100 ms, up to 100 times (about 10 seconds), and returns the first non-null
     * value. Condition probes therefore return null for "not yet" and true for "done".
     */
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

    /**
     * Compares parsed Gson trees, so key order and whitespace in the stored string do not matter,
     * though array order does; actual must be a String.
     */
    private static void assertJson(String expected, Object actual) {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString((String) actual));
    }

    @Test
    void clientAnnouncesItsAppAndItsRouteGoesWithTheLink() throws Exception {
        // Each test uses its own port, so a socket still closing after one test cannot clash with
        // the other.
        String[] args = args(18761);
        try (ConfigurableApplicationContext server = run(Application.class, args)) {
            // Listening starts here, before any client context runs, so the client has a server to
            // connect to.
            server.getBean(GateWayServer.class).start();
            StringRedisTemplate redis = server.getBean(StringRedisTemplate.class);
            BlockingQueue<String> notices = new LinkedBlockingQueue<>();
            // A separate connection subscribes before the client starts, so the first notice
            // cannot be published unseen; each message body is queued as a string.
            RedisConnection subscriber = redis.getRequiredConnectionFactory().getConnection();
            subscriber.subscribe((message, pattern) -> notices.add(new String(message.getBody())), ROUTE_NOTIFY.getBytes());
            try {
                try (ConfigurableApplicationContext client = run(EurekaClient.class, args)) {
                    // poll waits because the route appears only after the registration has crossed
                    // the link. Predicates are compared in order (Method, Path, Header): the
                    // Header regexp is the app version and the Path args carry appName.
                    assertJson("{\"id\":\"test-token\",\"predicates\":[{\"name\":\"Method\",\"args\":{\"methods\":\"GET\"}},"
                            + "{\"name\":\"Path\",\"args\":{\"pattern\":\"/demo/**\",\"pathPattern\":\"/demo/**\",\"appName\":\"demo\"}},"
                            + "{\"name\":\"Header\",\"args\":{\"header\":\"versionInfo\",\"regexp\":\"1.0.0\"}}],"
                            + "\"filters\":[{\"name\":\"StripPrefix\",\"args\":{\"parts\":\"1\"}}],"
                            + "\"uri\":\"http://localhost:8080\",\"appEnable\":\"true\"}",
                            poll(() -> redis.opsForHash().get(ROUTES, TOKEN)));
                    assertEquals(ROUTE_NOTIFY, notices.poll(10, TimeUnit.SECONDS));
                    // a second link announces the same token: the first link going must leave the route
                    String first = APPChannel.tokenChannels.get(TOKEN);
                    // Keeps the first channel itself, because once the token moves it can no
                    // longer be found through tokenChannels.
                    Channel old = APPChannel.channels.stream().filter(c -> c.id().asLongText().equals(first)).findFirst().get();
                    try (ConfigurableApplicationContext again = run(EurekaClient.class, args)) {
                        // Waits until the second registration has taken the token over; the probe
                        // gives null while the first channel still holds it.
                        poll(() -> first.equals(APPChannel.tokenChannels.get(TOKEN)) ? null : true);
                        // Closes the first link while the second one still holds the token.
                        client.close();
                        // The first id leaving channelTokens shows that the server has started
                        // handling the close.
                        poll(() -> APPChannel.channelTokens.containsKey(first) ? null : true);
                        // An empty task, synced on the old channel's event loop, runs only after
                        // the tasks already queued there, so the check below sees the state after
                        // the close work.
                        old.eventLoop().submit(() -> { }).sync();
                        // The route stays because the token now belongs to the second link.
                        assertTrue(redis.opsForHash().hasKey(ROUTES, TOKEN));
                    }
                }
                // Both client contexts are closed by now, so no link holds the token; the route
                // must go and a second notice must follow.
                poll(() -> redis.opsForHash().hasKey(ROUTES, TOKEN) ? null : true);
                assertEquals(ROUTE_NOTIFY, notices.poll(10, TimeUnit.SECONDS));
            } finally {
                // Runs even if an assertion fails, so a leftover route cannot upset the other
                // test's check on the keys of ROUTES.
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
                // A stored route shows that the link is up and the client's own registration was
                // handled before the commands below are sent.
                poll(() -> redis.opsForHash().get(ROUTES, TOKEN));
                // This is the link the client's registration went out on.
                Channel channel = client.getBean(EureKaClientGateWayClientHelper.class).getChannel();
                BlockingQueue<Message.RouterResponse> replies = new LinkedBlockingQueue<>();
                // Placed before EureKaClientHandler, the probe sees each decoded RouterMessage
                // first. It keeps responses with seq above 1, which skips the registration's seq
                // 1, and fires the message on so the handler still runs.
                channel.pipeline().addBefore(channel.pipeline().context(EureKaClientHandler.class).name(), "probe",
                        new ChannelInboundHandlerAdapter() {
                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                ((Message.RouterMessage) msg).getResponseList().stream()
                                        .filter(v -> v.getSeq() > 1).forEach(replies::add);
                                ctx.fireChannelRead(msg);
                            }
                        });
                EureKaClientHandler handler = channel.pipeline().get(EureKaClientHandler.class);

                // app@wait is sent first, but its service blocks until the ping has been serviced
                // on the client. The four replies can therefore arrive in any order, which is why
                // they are sorted by seq below.
                handler.sendMessage("app@wait", "", 5L, "test");
                // This registration carries no appPath or filters, so the route stored in
                // APP_ROUTES has only a Path predicate with appName and a Header predicate with
                // version 2.0.
                handler.sendMessage("app@vertx@version", "{\"token\":\"vertx-token\",\"appName\":\"vertx\","
                        + "\"appVersion\":\"2.0\",\"appServer\":\"http://localhost:9000\"}", 2L, "test");
                // An empty token is refused: the reply has result code -1 and no data.
                handler.sendMessage("app@register@version", "{\"token\":\"\",\"appName\":\"anonymous\"}", 3L, "test");
                handler.sendMessage("app@ping", "", 4L, "test");
                // TreeMap orders the replies by seq, for example 2, 3, 4, 5, so the string
                // compared below is fixed whatever order they came in.
                Map<Long, String> answered = new TreeMap<>();
                // One reply per command is expected, and each must carry the router name given on
                // the command line.
                for (int i = 0; i < 4; i++) {
                    Message.RouterResponse reply = replies.poll(10, TimeUnit.SECONDS);
                    assertNotNull(reply);
                    assertEquals("testRouter", reply.getRouter());
                    answered.put(reply.getSeq(), reply.getCmd().getCommand() + " " + reply.getResult().getCode() + " "
                            + reply.getSerializedData().toStringUtf8());
                }
                // Code 0 marks success: app@wait and app@vertx@version answer with an empty
                // object, and app@ping answers with data ok.
                assertEquals("{2=app@vertx@version 0 {}, 3=app@register@version -1 , 4=app@ping 0 {\"data\":\"ok\"}, 5=app@wait 0 {}}",
                        answered.toString());
                assertJson("{\"id\":\"vertx-token\",\"predicates\":[{\"name\":\"Path\",\"args\":{\"appName\":\"vertx\"}},"
                                + "{\"name\":\"Header\",\"args\":{\"header\":\"versionInfo\",\"regexp\":\"2.0\"}}],\"filters\":[]}",
                        redis.opsForHash().get(APP_ROUTES, "vertx-token"));
                // The server's ping reply reached ClientApp's service as a map holding the reply
                // data plus the command name.
                Map<String, Object> serviced = SERVICED.poll(10, TimeUnit.SECONDS);
                assertNotNull(serviced);
                assertEquals("ok", serviced.get("data"));
                assertEquals("app@ping", serviced.get("cmd"));
                // Neither the vertx registration nor the refused one may add to the gateway
                // routes; only the client's own token is there.
                assertEquals(Collections.singleton(TOKEN), redis.opsForHash().keys(ROUTES));
            } finally {
                // Removes both hashes even when an assertion fails.
                redis.delete(Arrays.asList(ROUTES, APP_ROUTES));
            }
        }
    }

    /**
     * A server context with one extra IEurekaService for app@wait, next to the services the server
     * already has.
     */
    @EnableAutoConfiguration
    @EnableServerEureka
    @ImportResource("classpath*:config/*.xml")
    static class ServerApp {
        /** Answers only once the ping sent after it has been answered, so both are handled at once. */
        @Bean
        IEurekaService waitService() {
            return new IEurekaService() {
                @Override
                public Map<String, Object> doService(Map<String, Object> data) {
                    try {
                        // Blocks the server thread handling app@wait until SERVICED has an entry;
                        // peek leaves that entry for the test to take, and after 10 seconds poll
                        // throws AssertionError.
                        poll(SERVICED::peek);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    // The test expects this empty map to come back as the {} payload with code 0.
                    return new HashMap<>();
                }

                @Override
                public boolean isCmd(String cmd) {
                    return "app@wait".equals(cmd);
                }

                @Override
                public void delete(String routeId) {
                }
            };
        }
    }

    /**
     * A client context with one extra IEurekaClientService that records each app@ping message it
     * is handed.
     */
    @EnableAutoConfiguration
    @EnableClientEureka
    @ImportResource("classpath*:config/*.xml")
    static class ClientApp {
        @Bean
        IEurekaClientService pingService() {
            return new IEurekaClientService() {
                @Override
                public void doService(Map<String, Object> data, EureKaClientHandler eureKaClientHandler) {
                    // The queue passes the data to the test thread and also releases the server's
                    // app@wait service.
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
