package com.lorvelix.protocol.util;

/**
 * Turns the optional (nullable) fields of the wire messages into plain values.
 */
public class ProtocolUtils {

    public static long convert(Long value) {
        return value == null ? 0L : value.longValue();
    }

    public static int convert(Integer value) {
        return value == null ? 0 : value.intValue();
    }

    public static String convert(String value) {
        return value == null ? "" : value;
    }
}
