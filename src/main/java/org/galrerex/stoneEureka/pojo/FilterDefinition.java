/*
 * A route filter made of a name and named string arguments; args starts as an empty LinkedHashMap,
 * so arguments keep insertion order.
 */
package org.galrerex.stoneEureka.pojo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 路由过滤器定义
 */
public class FilterDefinition {
    private String name;
    private Map<String, String> args = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public void setArgs(Map<String, String> args) {
        this.args = args;
    }
}
