package com.lorvelix.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Standard alphabet with padding and no line breaks, so the text can go into a header.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Encodes the UTF-8 bytes of the text.
     */
    public static String encode(String text) {
        return encode(text.getBytes(UTF_8));
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
