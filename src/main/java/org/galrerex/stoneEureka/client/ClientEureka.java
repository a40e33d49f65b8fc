package org.galrerex.stoneEureka.client;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * 客户端的组件; 不扫描独立启动的EurekaClient, 嵌入的应用自己导入config/*.xml
 */
@ComponentScan(basePackages = {"org.galrerex.stoneEureka.client"},
        excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = EurekaClient.class))
public class ClientEureka {
}
