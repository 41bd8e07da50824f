/*
 * Signs an OkHttp Request with the same canonical string and HMAC-SHA1 scheme as the
 * HttpURLConnection signer. Because a Request is immutable, it builds a copy carrying the Date
 * header and returns that copy together with the signature. Callers must send the returned
 * request, or the server will not see the signed date. It also corrects for clock skew:
 * setTimeOffset reads a response's Date header and stores the device-minus-server difference in
 * seconds, which getServerDate subtracts in later signatures. The offset is a plain static field
 * shared across threads.
 */
package com.lorvelix.auth;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import com.lorvelix.session.UserSession;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.DigestUtil;
import com.lorvelix.util.HttpDateParser;
import com.lorvelix.util.Logger;
import com.lorvelix.util.PercentEncoder;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

public class OkHttpSigner {

    private static final String TAG = OkHttpSigner.class.getSimpleName();
    private static long timeOffset = 0;

    /**
     * Each thread gets its own formatter because SimpleDateFormat is not thread-safe.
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
     *
     * @param request
     * @param prod    true to sign with the built-in secret key
     * @return [0]:Request [1]:signature
     * @throws java.io.IOException
     */
    public static Object[] sign(Request request, boolean prod) throws IOException {
        return sign(request, prod, null);
    }

    public static Object[] sign(Request request, boolean prod, final String cusSecretKey) throws IOException {
        StringBuilder sb = new StringBuilder(256);
        sb.append(request.method() + "\n");

        String cMd5 = "";
        Logger.info(TAG, "================>" + request.header("Content-MD5"));
        if (request.header("Content-MD5") != null) {
            cMd5 = request.header("Content-MD5");
            Logger.info(TAG, "Content-MD5:" + cMd5);
        }
        sb.append(cMd5 + "\n");

        // Content-Type is read but left out of the string to sign.
        if (request.header("Content-Type") != null) {
            request.header("Content-Type");
        }
        // The Content-Type slot stays empty, matching the string the HttpURLConnection signer
        // builds.
        sb.append("\n");

        SimpleDateFormat format = dateFormat.get();
        // The zone is set again on every call because the formatter is reused by every call on the
        // thread.
        format.setTimeZone(new SimpleTimeZone(0, "GMT"));
        Date date = getServerDate();
        Logger.info(TAG + "date:", "Date:" + date.toGMTString());
        String formatDate = format.format(date);
        Logger.info(TAG + "date:", "formatDate:" + formatDate);
        // header() replaces any existing Date value. Everything after this line reads newRequest,
        // and that is the request returned to the caller.
        Request newRequest = request.newBuilder().header("Date", formatDate).build();//make new request to add date field.
        sb.append(formatDate + "\n");


        TreeMap<String, String> localTreeMap = new TreeMap();
        Headers headers = newRequest.headers();

        // Iterating by index visits a repeated name once for each value. header(kg) returns the
        // last value, and the TreeMap keeps a single line per lowercased name, sorted.
        for (int i = 0; i < headers.size(); i++) {
            String key = headers.name(i);
            if (key != null) {
                String kg = key.toString().toLowerCase(Locale.US);
                if (kg.startsWith("x-qudian-")) {
                    localTreeMap.put(kg, newRequest.header(kg));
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

        String url = newRequest.url().toString();

        try {
            URL endUrl = new URL(url);
            // Only the path is percent-encoded here; the query goes in as the URL text carries it.
            sb.append(PercentEncoder.encode(endUrl.getPath(), true));
            Logger.info(TAG, "sb_url_encode:" + sb.toString());
            String query = endUrl.getQuery();
            if (!TextUtils.isEmpty(query)) {
                String queryParams[] = query.split("&");
                HashMap<String, String> params = new HashMap<String, String>();
                String withoutQuestion = null;
                for (String item : queryParams) {
                    // An item without a value, including "a=" because split drops trailing
                    // empties, counts as a bare flag, and the last such flag wins. Duplicate keys
                    // keep their last value.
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
                // keys in sorted order.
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
        String secretKey = null;
        try {
            secretKey = (prod ? KeyChain.getInstance().getSecretKey() : cusSecretKey);
            Logger.info(TAG, "jid:" + UserSession.getCurrentUser().jid);
            // Builds md5(secret + ":" + md5(jid + ":" + date + ":" + password)). The date is part
            // of the key, so the server has to use the same Date header to verify the signature.
            secretKey = DigestUtil.md5((secretKey + ":" +
                    DigestUtil.md5((UserSession.getCurrentUser().jid + ":" + formatDate + ":" + getPassword()))));
            // Keeps Base64 characters 5 through 14. On any exception the signature stays null, but
            // the dated request is still returned.
            expireTimeCipher = Base64Util.encode(DigestUtil.hmac("HmacSHA1", sb.toString(), secretKey)).substring(5, 15);
            Logger.info(TAG, "ssig: " + expireTimeCipher + ", before encode: " + expireTimeCipher);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "ssig: " + expireTimeCipher);
        return new Object[]{newRequest, expireTimeCipher};
    }

    private static String getPassword() {
        return UserSession.getCurrentUser().getPwd();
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
            // If the device is 5 seconds ahead, the offset is 5 and 5000 ms is subtracted.
            long newTime = now - (timeOffset * 1000);
            date = new Date(newTime);
        }
        return date;
    }

    /**
     * Call this with a server response to resync. It overwrites the shared offset without locking,
     * and the last caller wins.
     */
    public static void setTimeOffset(Response response) {
        timeOffset = computeTimeOffset(response);
        Logger.info(TAG, "setTimeOffset >>> mTimeOffset :" + timeOffset);
    }

    private static long getTimeOffset() {
        return timeOffset;
    }

    /**
     * A missing or unparsable Date header returns 0, which turns off the correction in
     * getServerDate.
     */
    private static int computeTimeOffset(Response response) {
        int offset = 0;
        HttpDateParser httpDateParser = new HttpDateParser();
        Date deviceDate = new Date();
        Date serverDate;
        try {
            String serverDateStr = response.header("Date");
            serverDate = httpDateParser.parseDate(serverDateStr);
            Logger.info(TAG, "serverDateStr >>:" + serverDateStr);
            Logger.info(TAG, "serverDate >>:" + serverDate);
        } catch (ParseException | RuntimeException e) {
            return offset;
        }
        Logger.info(TAG, "deviceDate >>:" + deviceDate);
        long diff = deviceDate.getTime() - serverDate.getTime();
        Logger.info(TAG, "diff >>:" + diff);
        // Integer division truncates toward zero, so a diff of 5500 ms gives 5 and -5500 ms gives
        // -5.
        offset = (int) (diff / 1000);
        return offset;
    }
}
