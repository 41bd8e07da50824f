package com.lorvelix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PercentEncoder {
    /**
     * RFC 3986 percent-encoding of the UTF-8 text: only letters, digits and "-_.~" stay as they
     * are, so a space becomes "%20" and "*" becomes "%2A". With keepSlash, "/" also stays, which
     * is how a URL path is encoded.
     */
    public static String encode(String value, boolean keepSlash) {
        if (value == null) {
            return "";
        }
        String encoded;
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        encoded = encoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        if (keepSlash) {
            encoded = encoded.replace("%2F", "/");
        }
        return encoded;
    }
}
