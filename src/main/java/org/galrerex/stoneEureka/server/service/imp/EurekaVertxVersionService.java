/*
 * Turns an app's version registration into a route definition without a target URI. It stores the
 * definition as JSON in the app-routes Redis hash under the request token and publishes on the
 * app-route notify channel. doService builds a Path predicate holding only the app name and a
 * Header predicate pairing versionInfo with the app version, then merges in any predicates and
 * filters given as JSON strings. delete removes a stored route by id and publishes the same
 * message, and isCmd selects this handler by its command string.
 */
package org.galrerex.stoneEureka.server.service.imp;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.galrerex.stone.commmon.util.JsonUtil;
import org.galrerex.stone.commmon.util.ValueUtils;
import org.galrerex.stoneEureka.client.EurekaClientConstant;
import org.galrerex.stoneEureka.pojo.FilterDefinition;
import org.galrerex.stoneEureka.pojo.PredicateDefinition;
import org.galrerex.stoneEureka.pojo.RouteDefinition;
import org.galrerex.stoneEureka.server.GatewayConstant;
import org.galrerex.stoneEureka.server.service.IEurekaService;

@Component
public class EurekaVertxVersionService implements IEurekaService {
    /**
     * Command string this handler answers to; isCmd compares it exactly.
     */
    String cmd = "app@vertx@version";
    @Autowired
    GatewayConstant gatewayConstant;
    @Autowired
    private StringRedisTemplate redisTemplate;
    protected final Logger logger = LogManager.getLogger(getClass());

    /**
     * Returns an empty map in every case. No URI or app switch is set, so those fields keep
     * whatever RouteDefinition holds by default. Reusing a token overwrites the stored route.
     */
    @Override
    public Map<String, Object> doService(Map<String, Object> data) {
        RouteDefinition definition = new RouteDefinition();
        definition.setId(ValueUtils.isStringNull(data.get("token")));
        //将app的名称放入数据正则中
        PredicateDefinition predicate = new PredicateDefinition();
        Map<String, String> predicateParams = new HashMap<>(16);
        // Here the Path predicate carries no path pattern, only the appName argument.
        predicate.setName("Path");
        predicateParams.put("appName", ValueUtils.isStringNull(data.get("appName")));
        predicate.setArgs(predicateParams);
        //将app的版本放入版本的正则中
        Map<String, String> headerPredicateParams = new HashMap<>(16);
        // The header name is fixed, and appVersion becomes the regexp it is matched against.
        headerPredicateParams.put("header", "versionInfo");
        headerPredicateParams.put("regexp", ValueUtils.isStringNull(data.get("appVersion")));
        PredicateDefinition headerPredicate = new PredicateDefinition();
        headerPredicate.setName("Header");
        headerPredicate.setArgs(headerPredicateParams);
        //将path与版本正则放入
        definition.setPredicates(Arrays.asList(predicate, headerPredicate));
        //拿到路由定义中的其他正则
        this.processPredicates(data, definition);
        //拿到过滤器
        this.processFilters(data, definition);
        // Saved to the app-routes hash, not the gateway-routes one. It is written after both
        // merges, so the JSON holds the final predicate and filter lists.
        redisTemplate.opsForHash().put(gatewayConstant.getAppRoutes(), data.get("token"), JsonUtil.toJson(definition));
        // The channel name is also the message body, so the message carries no route data.
        redisTemplate.convertAndSend(gatewayConstant.getAppRouteNotify(), gatewayConstant.getAppRouteNotify());
        return new HashMap<>();
    }

    /**
     * App-supplied predicates come first and the Path and Header pair is appended after them. For
     * example, one entry in appPredicates gives [app1, Path, Header]. Blank appPredicates returns
     * early and keeps the pair as set.
     */
    private void processPredicates(Map<String, Object> data, RouteDefinition definition) {
        String appPredicateDefinition = ValueUtils.isStringNull(data.get("appPredicates"));
        if (StringUtils.isBlank(appPredicateDefinition)) {
            return;
        }
        List<EurekaClientConstant.AppPredicateDefinition> appPredicateDefinitions = JsonUtil.fromJson(appPredicateDefinition, new TypeToken<List<EurekaClientConstant.AppPredicateDefinition>>() {
        }.getType());
        List<PredicateDefinition> predicateDefinitions = appPredicateDefinitions.stream().map(v -> {
            PredicateDefinition predicateDefinition = new PredicateDefinition();
            predicateDefinition.setName(v.getName());
            predicateDefinition.setArgs(v.getArgs());
            return predicateDefinition;
        }).collect(Collectors.toList());
        // The built-ins are appended to the collected list because the existing one comes from
        // Arrays.asList and is fixed-size.
        List<PredicateDefinition> list = definition.getPredicates();
        if (!CollectionUtils.isEmpty(list)) {
            predicateDefinitions.addAll(list);
        }
        definition.setPredicates(predicateDefinitions);
    }

    /**
     * App-supplied filters replace the filter list outright. Blank appFilters leaves it as it was.
     */
    private void processFilters(Map<String, Object> data, RouteDefinition definition) {
        String appFilterDefinition = ValueUtils.isStringNull(data.get("appFilters"));
        if (StringUtils.isBlank(appFilterDefinition)) {
            return;
        }
        List<EurekaClientConstant.AppFilterDefinition> appFilterDefinitions = JsonUtil.fromJson(appFilterDefinition, new TypeToken<List<EurekaClientConstant.AppFilterDefinition>>() {
        }.getType());
        List<FilterDefinition> filterDefinitions = appFilterDefinitions.stream().map(v -> {
            FilterDefinition filterDefinition = new FilterDefinition();
            filterDefinition.setName(v.getName());
            filterDefinition.setArgs(v.getArgs());
            return filterDefinition;
        }).collect(Collectors.toList());
        definition.setFilters(filterDefinitions);
    }

    /**
     * Deletes and notifies only when the id is present in the app-routes hash, so an unknown id
     * publishes nothing.
     */
    @Override
    public void delete(String routeId) {
        if (redisTemplate.opsForHash().hasKey(gatewayConstant.getAppRoutes(), routeId)) {
            redisTemplate.opsForHash().delete(gatewayConstant.getAppRoutes(), routeId);
            redisTemplate.convertAndSend(gatewayConstant.getAppRouteNotify(), gatewayConstant.getAppRouteNotify());
        }
    }

    /**
     * A null argument yields false, since equals is called on the field.
     */
    @Override
    public boolean isCmd(String cmd) {
        return this.cmd.equals(cmd);
    }
}
