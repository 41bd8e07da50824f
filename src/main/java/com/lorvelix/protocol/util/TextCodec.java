package com.lorvelix.protocol.util;

import java.nio.charset.Charset;

import okio.ByteString;

/**
 * UTF-8 text in and out of the byte fields of the wire messages. A missing field decodes to "".
 */
public class TextCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String decode(ByteString data) {
        if (data == null) return "";
        return data.utf8();
    }

    public static String decode(byte[] data) {
        if (data == null) return "";
        return new String(data, UTF8);
    }

    public static byte[] encode(String text) {
        if (text == null) return null;
        return text.getBytes(UTF8);
    }
}
