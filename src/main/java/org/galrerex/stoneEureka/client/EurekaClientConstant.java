/*
 * Holds this application's registration settings, bound by Spring Boot from properties under
 * eureka.client.app, for example eureka.client.app.token. EureKaClientGateWayClientHelper reads
 * every getter once the context is refreshed and sends the values to the server as one register
 * message, with the two lists turned into JSON strings. Every scalar setting is kept as a string,
 * appEnable included, and stays null when it is not configured.
 */
package org.galrerex.stoneEureka.client;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.galrerex.stoneEureka.pojo.FilterDefinition;
import org.galrerex.stoneEureka.pojo.PredicateDefinition;

/**
 * 客户端向eureka注册的应用 (eureka.client.app.*)
 */
@Component
@ConfigurationProperties(prefix = "eureka.client.app")
public class EurekaClientConstant {
    private String token;
    private String appName;
    private String appPath;
    private String appVersion;
    private String appServer;
    private String appEnable;
    /**
     * Both lists start empty, so their getters give an empty list rather than null when nothing is
     * configured. Elements bind from indexed keys such as app-predicates[0].name and
     * app-predicates[0].args.*, where each key under args becomes a map entry.
     */
    private List<AppPredicateDefinition> appPredicates = new ArrayList<>();
    private List<AppFilterDefinition> appFilters = new ArrayList<>();

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppServer() {
        return appServer;
    }

    public void setAppServer(String appServer) {
        this.appServer = appServer;
    }

    public String getAppEnable() {
        return appEnable;
    }

    public void setAppEnable(String appEnable) {
        this.appEnable = appEnable;
    }

    public List<AppPredicateDefinition> getAppPredicates() {
        return appPredicates;
    }

    public void setAppPredicates(List<AppPredicateDefinition> appPredicates) {
        this.appPredicates = appPredicates;
    }

    public List<AppFilterDefinition> getAppFilters() {
        return appFilters;
    }

    public void setAppFilters(List<AppFilterDefinition> appFilters) {
        this.appFilters = appFilters;
    }

    /**
     * Adds no members, so each bound element has exactly the name and ordered args of
     * PredicateDefinition, and AppFilterDefinition below has those of FilterDefinition.
     */
    public static class AppPredicateDefinition extends PredicateDefinition {
    }

    public static class AppFilterDefinition extends FilterDefinition {
    }
}
