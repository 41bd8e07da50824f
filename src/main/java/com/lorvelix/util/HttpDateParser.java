package com.lorvelix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the three date forms HTTP allows: RFC 1123 ("Sun, 06 Nov 1994 08:49:37 GMT"),
 * RFC 850 ("Sunday, 06-Nov-94 08:49:37 GMT") and asctime ("Sun Nov  6 08:49:37 1994").
 */
public class HttpDateParser {
    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE MMM d HH:mm:ss yyyy"
    };

    public HttpDateParser() {
    }

    public Date parseDate(String value) throws ParseException {
        if (value == null) {
            throw new ParseException("no date", 0);
        }
        String text = value.trim().replaceAll("\\s+", " ");
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new ParseException("unparseable date: " + value, 0);
    }
}
