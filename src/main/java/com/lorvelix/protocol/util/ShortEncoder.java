package com.lorvelix.protocol.util;

public class ShortEncoder {

    /**
     * Two bytes, big-endian.
     */
    public static byte[] encode(short value) {
        byte[] data = new byte[2];
        data[0] = (byte) (value >>> 8);
        data[1] = (byte) value;
        return data;
    }
}
