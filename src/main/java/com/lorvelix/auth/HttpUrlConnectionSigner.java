/*
 * Signs an HttpURLConnection with HMAC-SHA1 over a canonical string: method, Content-MD5, an empty
 * Content-Type slot, a GMT date, the lowercased prefixed headers in sorted order, then the encoded
 * path and the reordered query. The date is also set as the connection's Date header so the server
 * can rebuild the same string, so call sign after the other headers are set and before connecting.
 * The HMAC key mixes the KeyChain secret or a supplied key with the current user's jid, the date
 * and the password. The result is a ten-character slice of the Base64 digest, or null if the HMAC
 * step fails.
 */
package com.lorvelix.auth;

import android.text.TextUtils;

import com.lorvelix.session.UserSession;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.DigestUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.PercentEncoder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

public class HttpUrlConnectionSigner {

    private static final String TAG = HttpUrlConnectionSigner.class.getSimpleName();
    /**
     * Number of seconds that getServerDate subtracts from the device clock when it is nonzero.
     */
    private static long timeOffset = 0;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; the US locale
     * keeps day and month names in English.
     */
    protected static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        }
    };


    /**
     * Sign request
     * @param httpUrlConnection
     * @param prod  true to sign with the built-in secret key
     * @throws java.io.IOException
     */
    public static String sign(HttpURLConnection httpUrlConnection, boolean prod) throws IOException {
        return sign(httpUrlConnection, prod, null);
    }

    public static String sign(HttpURLConnection httpUrlConnection, boolean prod, final String cusSecretKey) throws IOException {
        StringBuilder sb = new StringBuilder(256);
        sb.append(httpUrlConnection.getRequestMethod() + "\n");

        String cMd5 = "";
        Logger.info(TAG, "================>" + httpUrlConnection.getRequestProperty("Content-MD5"));
        if (httpUrlConnection.getRequestProperty("Content-MD5") != null) {
            cMd5 = httpUrlConnection.getRequestProperty("Content-MD5");
            Logger.info(TAG, "Content-MD5:" + cMd5);
        }
        sb.append(cMd5 + "\n");

        // Content-Type is read but left out of the string to sign.
        if (httpUrlConnection.getRequestProperty("Content-Type") != null) {
            httpUrlConnection.getRequestProperty("Content-Type");
        }
        // The request line block now reads method, MD5 (possibly empty), an empty line and then
        // the date, e.g. "GET\n\n\n" before the date is appended.
        sb.append("\n");

        SimpleDateFormat format = dateFormat.get();
        // The zone is set again on every call because the formatter instance is shared by every
        // call on the same thread.
        format.setTimeZone(new SimpleTimeZone(0, "GMT"));
        Date date = getServerDate();
        Logger.info(TAG + "date:", "Date:" + date.toGMTString());
        String formatDate = format.format(date);
        Logger.info(TAG + "date:", "formatDate:" + formatDate);
        httpUrlConnection.setRequestProperty("Date", formatDate);
        sb.append(formatDate + "\n");


        TreeMap<String, String> localTreeMap = new TreeMap();
        // Names are lowercased and the TreeMap sorts them, so header order in the string is
        // alphabetical; names differing only in case collapse into one entry.
        for (String str : httpUrlConnection.getRequestProperties().keySet()) {
            if (str != null) {
                String kg = str.toString().toLowerCase(Locale.US);
                if (kg.startsWith("x-qudian-")) {
                    localTreeMap.put(kg, httpUrlConnection.getRequestProperty(kg));
                }
            }
        }
        for (Map.Entry<String, String> en : localTreeMap.entrySet()) {
            String key = en.getKey();

            String goal = en.getValue();
            if (key.startsWith("x-qudian-")) {
                sb.append(key).append(':').append(goal);
                sb.append("\n");
            }
        }
        Logger.info(TAG, "sb:" + sb.toString());
        Logger.info(TAG, "path:" + httpUrlConnection.getURL().getPath());
        Logger.info(TAG, "query:" + httpUrlConnection.getURL().getQuery());
        String url = httpUrlConnection.getURL().toString();
        try {
            URL endUrl = new URL(url);
            // Only the path goes through PercentEncoder; query keys and values are appended as
            // they appear in the URL.
            sb.append(PercentEncoder.encode(endUrl.getPath(), true));
            Logger.info(TAG, "sb_url_encode:" + sb.toString());
            String query = endUrl.getQuery();
            if (!TextUtils.isEmpty(query)) {
                // Items are split on "="; an item with no value, including "a=" since split drops
                // trailing empties, is treated as a bare flag, and only the last such flag is
                // kept. Duplicate keys keep their last value.
                String queryParams[] = query.split("&");
                HashMap<String, String> params = new HashMap<String, String>();
                String withoutQuestion = null;
                for (String item : queryParams) {
                    String kv[] = item.split("=");
                    if (kv.length > 1) {
                        params.put(kv[0], kv[1]);
                    } else {
                        if (!TextUtils.isEmpty(kv[0])) {
                            withoutQuestion = kv[0];
                        }
                    }
                }
                Logger.info(TAG, params.toString());
                String keys[] = params.keySet().toArray(new String[params.size()]);
                Arrays.sort(keys);
                for (String key : keys) {
                    Logger.info(TAG, "after order:" + key);
                }
                // For "b=2&a=1&flag" this appends "?flag&a=1&b=2": the bare flag goes first, then
                // keys in sorted order, each joined by "&".
                char firstKeySeparator = '?';
                if (!TextUtils.isEmpty(withoutQuestion)) {
                    sb.append('?');
                    sb.append(withoutQuestion);
                    firstKeySeparator = '&';
                }
                for (String key : keys) {
                    sb.append(firstKeySeparator);
                    sb.append(key);
                    String value = params.get(key);
                    if (value != null) {
                        sb.append("=").append(value);
                    }
                    firstKeySeparator = '&';
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }


        Logger.info(TAG, "stringToSign: " + sb.toString());
        Logger.info(TAG, "expireTime:" + formatDate);
        String expireTimeCipher = null;
        try {
            // The key is md5(secret + ":" + md5(jid + ":" + date + ":" + password)), so it changes
            // with every second of the signed date and with the user.
            String secretKey = DigestUtil.md5(((prod ? KeyChain.getInstance().getSecretKey() : cusSecretKey) + ":" +
                    DigestUtil.md5(UserSession.getCurrentUser().jid + ":" + formatDate + ":" + UserSession.getCurrentUser().getPwd())));
            // Keeps characters 5 through 14 of the Base64 HMAC; any exception here leaves the
            // signature null.
            expireTimeCipher = Base64Util.encode(DigestUtil.hmac("HmacSHA1", sb.toString(), secretKey)).substring(5, 15);
            Logger.info(TAG, "ssig: " + expireTimeCipher + ", before encode: " + expireTimeCipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "ssig: " + expireTimeCipher);
        return expireTimeCipher;
    }

    /*
     * 获取服务器时间
     */
    private static Date getServerDate() {
        Date date = new Date();
        long timeOffset = getTimeOffset();
        Logger.info(TAG, "timeOffset >>>>:" + timeOffset);
        if (timeOffset != 0) {
            long now = date.getTime();
            // A positive offset means the device is ahead; an offset of 30 moves the date back
            // 30000 ms.
            long newTime = now - (timeOffset * 1000);
            date = new Date(newTime);
        }
        return date;
    }

    private static long getTimeOffset() {
        return timeOffset;
    }
}
