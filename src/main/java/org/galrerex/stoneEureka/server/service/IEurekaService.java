/*
 * Contract for command handlers: match a command string, handle request data, remove routes.
 */
package org.galrerex.stoneEureka.server.service;

import java.util.Map;

public interface IEurekaService {
    Map<String, Object> doService(Map<String,Object> data);
    boolean isCmd(String cmd);
    void delete(String routeId);
}
