package com.lorvelix.util;

public class ByteUtil {
    /**
     * UTF-8 bytes of the text; an empty array for null.
     */
    public static byte[] toBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        return StringCodec.toBytes(text);
    }
}
