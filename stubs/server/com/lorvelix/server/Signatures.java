package com.lorvelix.server;

import com.lorvelix.util.DigestUtil;
import com.lorvelix.util.PercentEncoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

/**
 * A replacement of the app's backend for this machine: the check of the request signature that
 * the app's OkHttpSigner puts on every call made while a user is signed in. The string to sign is
 * rebuilt from the request as it arrived (method, Content-MD5, Date, the sorted x-qudian-
 * headers, the percent-encoded raw path and the sorted raw query), and the 10 characters after
 * the last ':' of Authorization must equal characters 5 to 14 of
 * Base64(HMAC-SHA1(md5(base + ":" + md5(jid + ":" + Date + ":" + pwd)), string)), where pwd is
 * the token the server issued at sign-in and base is the value the app's KeyChain yields, given
 * to this server by its owner.
 */
class Signatures {

    private static final long MAX_SKEW_MS = 15 * 60 * 1000L;

    private final Accounts accounts;
    private volatile String baseKey;
    private volatile boolean verify = true;

    Signatures(Accounts accounts, String baseKey) {
        this.accounts = accounts;
        this.baseKey = baseKey;
    }

    void setBaseKey(String baseKey) {
        this.baseKey = baseKey;
    }

    void setVerify(boolean verify) {
        this.verify = verify;
    }

    /**
     * The signed-in caller, or null for an unsigned call. A bad signature makes an open route
     * unsigned, and fails any other route with 40101.
     */
    String check(LocalServer.Call call, boolean open) throws LocalServer.ApiError {
        String jid = call.header("X-Qudian-Jid");
        if (jid == null || jid.isEmpty()) {
            return null;
        }
        String failure = verify ? verify(call, jid) : accounts.getToken(jid) == null ? "unknown user" : null;
        if (failure == null) {
            return jid;
        }
        if (open) {
            return null;
        }
        throw new LocalServer.ApiError(40101, failure);
    }

    private String verify(LocalServer.Call call, String jid) {
        String pwd = accounts.getToken(jid);
        if (pwd == null) {
            return "unknown user";
        }
        String auth = call.header("Authorization");
        String date = call.header("Date");
        if (auth == null || date == null) {
            return "unsigned";
        }
        try {
            Date sent = dateFormat().parse(date);
            if (Math.abs(sent.getTime() - System.currentTimeMillis()) > MAX_SKEW_MS) {
                return "date out of range";
            }
        } catch (ParseException e) {
            return "bad date";
        }
        String secret = DigestUtil.md5(baseKey + ":" + DigestUtil.md5(jid + ":" + date + ":" + pwd));
        String expected;
        try {
            expected = Base64.getEncoder().encodeToString(DigestUtil.hmac("HmacSHA1", stringToSign(call, date), secret)).substring(5, 15);
        } catch (Exception e) {
            return "cannot sign: " + e;
        }
        String given = auth.substring(auth.lastIndexOf(':') + 1);
        return expected.equals(given) ? null : "bad signature";
    }

    static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return format;
    }

    static String stringToSign(LocalServer.Call call, String date) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(call.method).append("\n");
        String md5 = call.header("Content-MD5");
        sb.append(md5 == null ? "" : md5).append("\n");
        sb.append("\n");
        sb.append(date).append("\n");
        TreeMap<String, String> qudian = new TreeMap<String, String>();
        for (Map.Entry<String, List<String>> h : call.headers.entrySet()) {
            String name = h.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-qudian-") && !h.getValue().isEmpty()) {
                qudian.put(name, h.getValue().get(h.getValue().size() - 1));
            }
        }
        for (Map.Entry<String, String> h : qudian.entrySet()) {
            sb.append(h.getKey()).append(':').append(h.getValue()).append("\n");
        }
        sb.append(PercentEncoder.encode(call.rawPath, true));
        String query = call.rawQuery;
        if (query != null && !query.isEmpty()) {
            HashMap<String, String> params = new HashMap<String, String>();
            String valueless = null;
            for (String item : query.split("&")) {
                String[] kv = item.split("=");
                if (kv.length > 1) {
                    params.put(kv[0], kv[1]);
                } else if (kv.length == 1 && !kv[0].isEmpty()) {
                    valueless = kv[0];
                }
            }
            String[] keys = params.keySet().toArray(new String[0]);
            Arrays.sort(keys);
            char separator = '?';
            if (valueless != null) {
                sb.append('?').append(valueless);
                separator = '&';
            }
            for (String key : keys) {
                sb.append(separator).append(key).append('=').append(params.get(key));
                separator = '&';
            }
        }
        return sb.toString();
    }
}
