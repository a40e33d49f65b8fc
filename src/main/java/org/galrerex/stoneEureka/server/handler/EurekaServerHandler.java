/*
 * Server side of the gateway link. Each incoming RouterMessage is processed off the event loop:
 * every request is decoded to a JSON map, tagged with command, client id and remote address, and
 * answered by the first IEurekaService bean whose isCmd matches. The two registration commands
 * also bind the channel to a token in the shared APPChannel maps. When the channel fails or goes
 * inactive, that binding is removed and every service is told to delete the token. All responses
 * to one message go back together in a single RouterMessage.
 */
package org.galrerex.stoneEureka.server.handler;

import com.google.protobuf.ByteString;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelId;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.galrerex.gatewayAgent.component.common.APPChannel;
import org.galrerex.gatewayAgent.component.protobuf.Message;
import org.galrerex.gatewayAgent.component.server.handler.GateWayServerHandler;
import org.galrerex.stone.commmon.exception.BusinessException;
import org.galrerex.stone.commmon.util.JsonUtil;
import org.galrerex.stone.commmon.util.ValueUtils;
import org.galrerex.stoneEureka.server.service.IEurekaService;

import reactor.core.publisher.Flux;
import reactor.core.scheduler.Schedulers;

public class EurekaServerHandler extends GateWayServerHandler {
    protected final Logger logger = LogManager.getLogger("bLog");
    private ApplicationContext applicationContext;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message.RouterMessage msgRequest) throws Exception {
        List<Message.RouterRequest> requestList = msgRequest.getRequestList();
        if (CollectionUtils.isEmpty(requestList)) {
            return;
        }
        // The channel id and the remote address are read here on the event loop, before the work
        // moves to another thread.
        String clientId = getClientIdString(ctx);
        String remoteAddress = ctx.channel().remoteAddress().toString();
        // defer builds the pipeline only on subscription, and subscribeOn(elastic) runs it on a
        // worker thread, so service calls do not block Netty's event loop.
        Flux.defer(() -> {
            Message.RouterMessage.Builder msg = Message.RouterMessage.newBuilder();
            // Each request runs in its own deferred Flux with its own onErrorResume. A failing
            // request therefore turns into an error response on its own, while the other requests
            // still complete.
            return Flux.fromIterable(requestList).flatMap(request -> Flux.defer(() -> {
                try {
                    String reqCmd = request.getCmd().getCommand();
                    long seq = request.getSeq();
                    String data = new String(request.getSerializedData().toByteArray(), "utf-8");
                    Map<String, Object> dataJson = ValueUtils.isNull(data) ? new HashMap<>() : JsonUtil.json2Map(data);
                    dataJson.put("cmd", reqCmd);
                    dataJson.put("clientId", clientId);
                    dataJson.put("remoteAddress", remoteAddress);
                    // Only these two commands register a token. A blank token throws here, the
                    // catch below rewraps it with code -1, and the request gets an error response.
                    if (reqCmd.equals("app@register@version")
                            || reqCmd.equals("app@vertx@version")) {
                        String token = ValueUtils.isStringNull(dataJson.get("token"));
                        if (StringUtils.isEmpty(token)) {
                            throw new BusinessException("error");
                        }
                        Channel channel = ctx.channel();
                        ChannelId channelId = channel.id();
                        // The binding is stored in both directions. If the same token later
                        // registers on another channel, tokenChannels points to that newer
                        // channel, and the cleanup methods check for this.
                        APPChannel.channelTokens.put(channelId.asLongText(), token);
                        APPChannel.tokenChannels.put(token, channelId.asLongText());
                        APPChannel.channels.add(channel);
                    }
                    Collection<IEurekaService> eurekaServices = applicationContext.getBeansOfType(IEurekaService.class)
                            .values();
                    // findFirst stops at the first matching bean, so when several match only one
                    // doService runs.
                    Optional<Map<String, Object>> mapOptional = eurekaServices.stream()
                            .filter(e -> e.isCmd(reqCmd))
                            .map(e -> e.doService(dataJson)).findFirst();
                    Message.RouterResponse.Builder resp = Message.RouterResponse.newBuilder();
                    resp.setSeq(seq);
                    resp.setRouter(ValueUtils.isStringNull(getGatewayAgentConstant().getRouter()));
                    Message.Command.Builder cmd = Message.Command.newBuilder();
                    cmd.setCommand(reqCmd);
                    resp.setCmd(cmd);
                    Message.Result.Builder result = Message.Result.newBuilder();
                    result.setCode(0);
                    Map<String, Object> json = new HashMap<>();
                    // With no matching service the payload stays the literal JSON text
                    // {"data":"ok"}; otherwise it is the service's map serialized to JSON, with
                    // result code 0 either way.
                    json.put("data", "{\"data\":\"ok\"}");
                    if (mapOptional.isPresent()) {
                        json.put("data", JsonUtil.toJson(mapOptional.get()));
                    }
                    resp.setResult(result);
                    resp.setSerializedData(ByteString.copyFrom(json.get("data").toString().getBytes("utf-8")));
                    return Flux.just(resp);
                } catch (Exception ex) {
                    logger.error(ExceptionUtils.getFullStackTrace(ex));
                    // Every Exception is rethrown as a BusinessException with code -1, so the
                    // onErrorResume below always catches it.
                    throw new BusinessException(-1, ex.getMessage());
                }
            }).onErrorResume(BusinessException.class, ex -> Flux.just(Message.RouterResponse.newBuilder()
                    .setSeq(request.getSeq())
                    .setRouter(ValueUtils.isStringNull(getGatewayAgentConstant().getRouter()))
                    .setCmd(Message.Command.newBuilder().setCommand(request.getCmd().getCommand()))
                    .setResult(Message.Result.newBuilder().setCode(ex.getCode()))))).collectList().doOnSuccess(v -> {
                v.stream().forEach(res -> {
                    msg.addResponse(res);
                });
                ctx.writeAndFlush(msg);
            });
        }).subscribeOn(Schedulers.elastic()).subscribe();
    }

    /**
     * Removes the channel from the shared set and from channelTokens. Services delete the token
     * only if tokenChannels still maps it to this channel, so a token re-registered on another
     * channel keeps its binding. The base handler runs afterwards.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        APPChannel.channels.remove(ctx.channel());
        String token = APPChannel.channelTokens.remove(ctx.channel().id().asLongText());
        if (org.apache.commons.lang3.StringUtils.isNotBlank(token)
                && getClientIdString(ctx).equals(APPChannel.tokenChannels.get(token))) {
            applicationContext.getBeansOfType(IEurekaService.class).values().forEach(v -> {
                v.delete(token);
            });
            APPChannel.tokenChannels.remove(token);
        }
        super.exceptionCaught(ctx, cause);
    }

    /**
     * Same cleanup as in exceptionCaught. If both run, the second finds no entry left in
     * channelTokens and skips the delete. The context is closed after the base handler returns.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        APPChannel.channels.remove(ctx.channel());
        String token = APPChannel.channelTokens.remove(ctx.channel().id().asLongText());
        if (org.apache.commons.lang3.StringUtils.isNotBlank(token)
                && getClientIdString(ctx).equals(APPChannel.tokenChannels.get(token))) {
            applicationContext.getBeansOfType(IEurekaService.class).values().forEach(v -> {
                v.delete(token);
            });
            APPChannel.tokenChannels.remove(token);
        }
        super.channelInactive(ctx);
        ctx.close();
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * The long id text is the same key stored in channelTokens and tokenChannels, which makes the
     * ownership check in cleanup meaningful.
     */
    private String getClientIdString(ChannelHandlerContext ctx) {
        return ctx.channel().id().asLongText();
    }

}
