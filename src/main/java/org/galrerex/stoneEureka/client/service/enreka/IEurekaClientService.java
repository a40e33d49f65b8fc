/*
 * Contract for client command handlers: isCmd picks the responses a service handles, and doService
 * receives their decoded map.
 */
package org.galrerex.stoneEureka.client.service.enreka;

import java.util.Map;

import org.galrerex.stoneEureka.client.handler.EureKaClientHandler;

public interface IEurekaClientService {
    void doService(Map<String, Object> data, EureKaClientHandler eureKaClientHandler);

    boolean isCmd(String cmd);
}
