package com.lorvelix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.User;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.testing.Loopback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request signature, checked against a computation of its own, and the headers a signed call carries. */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    @Before
    public void signIn() {
        User user = new User();
        user.jid = "u1";
        user.pwd = "p1";
        UserSession.setCurrentUser(user);
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** base64(HMAC-SHA1(canonical, md5(base:md5(jid:date:pwd)))) characters 5 to 14. */
    private static String expectedSignature(String canonical, String date) throws Exception {
        String key = md5(KeyChain.getInstance().getSecretKey() + ":" + md5("u1:" + date + ":p1"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] raw = mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(raw).substring(5, 15);
    }

    @Test
    public void canonicalStringSortsHeadersAndQuery() throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1/api/list?b=2&flag&a=1")
                .header("X-Qudian-Zone", "z").header("X-Qudian-Appver", "1.1.0")
                .header("Content-MD5", "m5").header("Content-Type", "text/plain").build();
        Object[] signed = OkHttpSigner.sign(request, true);
        String date = ((Request) signed[0]).header("Date");
        assertTrue(date, date.matches("[A-Z][a-z]{2}, \\d{2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT"));
        String canonical = "GET\nm5\n\n" + date + "\nx-qudian-appver:1.1.0\nx-qudian-zone:z\n/api/list?flag&a=1&b=2";
        assertEquals(expectedSignature(canonical, date), signed[1]);
    }

    @Test
    public void userDataCallCarriesTheSignedHeaders() throws Exception {
        Loopback http = new Loopback();
        System.setProperty("lorvelix.server.url", http.url());
        http.reply(200, "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        String[] outcome = new String[1];
        new UserDataClient().getAccountInfo("u1", new NetCallback<AccountInfoResult, String>() {
            public void onSuccess(AccountInfoResult result) {
                outcome[0] = "ok";
            }

            public void onFailed(String error) {
                outcome[0] = "fail:" + error;
            }
        });
        Loopback.await(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
        http.server.stop(0);

        assertEquals("/api/members/user/detail/u1", http.lastUri);
        String agent = http.lastHeaders.getFirst("User-Agent");
        assertTrue(agent, agent.contains(" 1.1.0 (Android;") && agent.contains(") Channel/"));
        assertEquals("u1", http.lastHeaders.getFirst("X-Qudian-Jid"));
        assertEquals("1.1.0", http.lastHeaders.getFirst("X-Qudian-Appver"));
        assertFalse(http.lastHeaders.getFirst("X-Qudian-Deviceid").isEmpty());
        String date = http.lastHeaders.getFirst("Date");
        StringBuilder canonical = new StringBuilder("GET\n\n\n" + date + "\n");
        TreeMap<String, String> qudian = new TreeMap<>();
        for (Map.Entry<String, java.util.List<String>> header : http.lastHeaders.entrySet()) {
            String name = header.getKey().toLowerCase();
            if (name.startsWith("x-qudian-")) {
                qudian.put(name, header.getValue().get(0));
            }
        }
        qudian.forEach((name, value) -> canonical.append(name).append(':').append(value).append('\n'));
        canonical.append("/api/members/user/detail/u1");
        assertEquals("QUDIAN ACCESS_KEY_ID_PLACEHOLDER:" + expectedSignature(canonical.toString(), date),
                http.lastHeaders.getFirst("Authorization"));
    }
}
