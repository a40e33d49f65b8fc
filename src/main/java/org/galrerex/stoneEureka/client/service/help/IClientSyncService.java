/*
 * Contract for processing a whole list of route definitions in one call.
 */
package org.galrerex.stoneEureka.client.service.help;

import java.util.List;

import org.galrerex.stoneEureka.pojo.RouteDefinition;

/**
 * 同步服务
 */
public interface IClientSyncService {
    void doProcess(List<RouteDefinition> routeDefinitionList);

}
