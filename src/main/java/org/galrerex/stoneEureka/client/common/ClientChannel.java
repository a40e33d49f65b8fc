/*
 * Holds one static, process-wide concurrent map from string keys to string values, named token.
 */
package org.galrerex.stoneEureka.client.common;

import io.netty.util.internal.PlatformDependent;

import java.util.concurrent.ConcurrentMap;

public class ClientChannel {

    public static final ConcurrentMap<String, String> token = PlatformDependent.newConcurrentHashMap();

}
