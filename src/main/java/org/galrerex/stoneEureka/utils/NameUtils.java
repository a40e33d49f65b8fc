/*
 * Builds names by appending an index to a fixed prefix; 3 gives "_genkey_3".
 */
package org.galrerex.stoneEureka.utils;

public class NameUtils {

    public static final String GENERATED_NAME_PREFIX = "_genkey_";

    public static String generateName(int i) {
        return GENERATED_NAME_PREFIX + i;
    }

}
