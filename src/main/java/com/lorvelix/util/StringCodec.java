package com.lorvelix.util;

import java.nio.charset.Charset;

/**
 * UTF-8 conversion between text and bytes. A null argument gives null.
 */
public class StringCodec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static byte[] toBytes(String text) {
        if (text == null) {
            return null;
        }
        return text.getBytes(UTF_8);
    }

    public static String toText(byte[] data) {
        if (data == null) {
            return null;
        }
        return new String(data, UTF_8);
    }
}
