/*
 * Client side of the gateway link. The handler keeps the Netty channel once it is registered and
 * passes it to the helper, and sendMessage builds outgoing requests on that channel. Each incoming
 * router response is decoded from UTF-8 JSON and handed to every IEurekaClientService bean whose
 * isCmd matches. The helper, application context and constant are set from outside: the helper
 * must be set before channelRegistered, the channel must be registered before sendMessage, and the
 * context must be set before any message is read.
 */
package org.galrerex.stoneEureka.client.handler;

import com.google.protobuf.ByteString;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.util.CollectionUtils;
import org.galrerex.gatewayAgent.component.client.handler.GateWayClientHandler;
import org.galrerex.gatewayAgent.component.protobuf.Message;
import org.galrerex.stone.commmon.util.JsonUtil;
import org.galrerex.stone.commmon.util.ValueUtils;
import org.galrerex.stoneEureka.client.EurekaClientConstant;
import org.galrerex.stoneEureka.client.service.enreka.IEurekaClientService;

public class EureKaClientHandler extends GateWayClientHandler {
    private Channel channel;
    EurekaClientConstant eurekaClientConstant;
    EureKaClientGateWayClientHelper eureKaClientGateWayClientHelper;
    private ApplicationContext applicationContext;

    public EureKaClientGateWayClientHelper getEureKaClientGateWayClientHelper() {
        return eureKaClientGateWayClientHelper;
    }

    public void setEureKaClientGateWayClientHelper(EureKaClientGateWayClientHelper eureKaClientGateWayClientHelper) {
        this.eureKaClientGateWayClientHelper = eureKaClientGateWayClientHelper;
    }

    /**
     * Stores the channel both here and in the helper, so either one can write to it; a null helper
     * at this point throws.
     */
    public void channelRegistered(ChannelHandlerContext ctx) {
        channel = ctx.channel();
        eureKaClientGateWayClientHelper.setChannel(channel);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message.RouterMessage msg)
            throws Exception {
        logger.info(msg);
        List<Message.RouterResponse> responseList = msg.getResponseList();
        // A message with no responses, for example one that carries only requests, is ignored.
        if (CollectionUtils.isEmpty(responseList)) {
            return;
        }
        responseList.stream().forEach(v -> {
            String data = null;
            try {
                data = new String(v.getSerializedData().toByteArray(), "utf-8");
            } catch (UnsupportedEncodingException e) {

            }
            // A null payload becomes an empty HashMap, so the command can still be added; any
            // other payload is parsed as a JSON object.
            Map<String, Object> dataJson = ValueUtils.isNull(data) ? new HashMap<>() : JsonUtil.json2Map(data);
            // Map.put overwrites, so a cmd field inside the payload is replaced by the command
            // name from the envelope.
            dataJson.put("cmd", v.getCmd().getCommand());
            // Beans are looked up again for each response. Every matching service gets the same
            // map and this handler, so it can answer through sendMessage.
            Collection<IEurekaClientService> eurekaClientServices = applicationContext.getBeansOfType(IEurekaClientService.class)
                    .values();
            eurekaClientServices.stream().filter(e -> e.isCmd(v.getCmd().getCommand()))
                    .forEach(e -> {
                        e.doService(dataJson, this);
                    });
        });
    }

    /**
     * Wraps a single request in a RouterMessage: seq and router tag it, cmdInfo names the command,
     * and data is sent as UTF-8 bytes. Data must not be null, and channel must already be set.
     */
    public void sendMessage(String cmdInfo, String data, Long seq, String router) {
        Message.RouterMessage.Builder msg = Message.RouterMessage.newBuilder();
        Message.RouterRequest.Builder request = Message.RouterRequest.newBuilder();
        request.setSeq(seq);
        request.setRouter(router);
        Message.Command.Builder cmd = Message.Command.newBuilder();
        cmd.setCommand(cmdInfo);
        request.setCmd(cmd);
        request.setSerializedData(ByteString.copyFrom(data.getBytes(StandardCharsets.UTF_8)));
        msg.addRequest(request);
        channel.writeAndFlush(msg);
    }

    public EurekaClientConstant getEurekaClientConstant() {
        return eurekaClientConstant;
    }

    public void setEurekaClientConstant(EurekaClientConstant eurekaClientConstant) {
        this.eurekaClientConstant = eurekaClientConstant;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
