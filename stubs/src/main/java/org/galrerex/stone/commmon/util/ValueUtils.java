package org.galrerex.stone.commmon.util;

/**
 * Stand-in for the stone common library's value helper.
 */
public class ValueUtils {

    public static boolean isNull(String value) {
        return value == null || value.isEmpty();
    }

    public static String isStringNull(Object value) {
        return value == null ? "" : value.toString();
    }
}
