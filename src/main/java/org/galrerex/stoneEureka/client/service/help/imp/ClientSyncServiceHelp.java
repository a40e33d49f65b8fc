/*
 * Implementation of IClientSyncService that receives lists of route definitions through doProcess.
 */
package org.galrerex.stoneEureka.client.service.help.imp;

import java.util.List;

import org.galrerex.stoneEureka.client.service.help.IClientSyncService;
import org.galrerex.stoneEureka.pojo.RouteDefinition;

public class ClientSyncServiceHelp implements IClientSyncService {
    @Override
    public void doProcess(List<RouteDefinition> routeDefinitionList) {

    }
}
