package com.lorvelix.network.http.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvelix.components.common.network.CommonNetWorkListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.entity.DispatchInfo;
import com.lorvelix.network.http.NetworkManager;
import com.lorvelix.network.http.RestClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.testing.Loopback;
import com.lorvelix.util.Rc4Cipher;

import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.http.GET;

/** How BaseRequest and CommonNetWorkListener turn a reply into success or failure. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {
    private static Loopback http;

    interface Api {
        @GET("raw")
        Call<ResponseBody> get();
    }

    /** A request answered under an RC4 key of its own. */
    static class KeyedRequest extends BaseRequest {
        void run(String key, NetCallback<String, String> callback) {
            setRc4Key(key);
            setOnNetworkListener(new CommonNetWorkListener<String, String>(callback, String.class, String.class));
            NetworkManager.getInstance().execute(this, RestClient.createService(http.url(), Api.class).get());
        }
    }

    static class Outcome<S> implements NetCallback<S, String> {
        volatile String text;

        @Override
        public void onSuccess(S result) {
            text = "ok:" + (result instanceof String ? result : result != null);
        }

        @Override
        public void onFailed(String error) {
            text = "fail:" + error;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        http = new Loopback();
        System.setProperty("lorvelix.server.url", http.url());
    }

    private String account(int status, String body) throws Exception {
        http.reply(status, body.getBytes(StandardCharsets.UTF_8));
        Outcome<AccountInfoResult> outcome = new Outcome<>();
        new UserDataClient().getAccountInfo("u1", outcome);
        Loopback.await(() -> outcome.text != null);
        return outcome.text;
    }

    @Test
    public void resultOkIsSuccessAndOtherResultsFail() throws Exception {
        assertEquals("ok:true", account(200, "{\"result\":\"ok\",\"login\":{\"jid\":\"u1\"}}"));
        // "fail" with a known code and no reason: the code's message.
        assertEquals("fail:用户名或密码错误", account(200, "{\"result\":\"fail\",\"code\":40102}"));
        // A reason given by the server is what the user sees.
        assertEquals("fail:taken", account(200, "{\"result\":\"fail\",\"code\":40103,\"reason\":\"taken\"}"));
    }

    @Test
    public void httpErrorStatusFailsWithTheBodyCode() throws Exception {
        assertEquals("fail:没有访问权限", account(403, "{\"result\":\"ok\",\"code\":40302}"));
        assertEquals("fail:请求异常", account(500, "not json"));
    }

    @Test
    public void bodyWithoutResultHoldingFailCodeAndRetIsAFailure() throws Exception {
        assertEquals("fail:busy", account(200, "{\"ret\":\"fail\",\"code\":1,\"reason\":\"busy\"}"));
        // Without all three words the same shape is a success.
        assertEquals("ok:true", account(200, "{\"ret\":\"done\",\"code\":1}"));
        assertEquals("ok:true", account(200, "{\"state\":\"fail\",\"code\":1}"));
    }

    @Test
    public void encryptedRepliesAreReadWithTheKeyOrTheDefaultKey() throws Exception {
        String json = "{\"result\":\"ok\",\"ip\":\"127.0.0.1\",\"port\":9}";
        http.reply(200, Rc4Cipher.encrypt(json.getBytes(StandardCharsets.UTF_8), Protocol.getDefaultKey()));
        Outcome<DispatchInfo> dispatch = new Outcome<>();
        new DispatchRequest().dispatch(1, "u1", dispatch);
        Loopback.await(() -> dispatch.text != null);
        assertEquals("ok:true", dispatch.text);

        // Under another key the reply encrypted with the default key still reads.
        Outcome<String> keyed = new Outcome<>();
        new KeyedRequest().run("other", keyed);
        Loopback.await(() -> keyed.text != null);
        assertEquals("ok:" + json, keyed.text);

        http.reply(200, Rc4Cipher.encrypt(json.getBytes(StandardCharsets.UTF_8), "other"));
        Outcome<String> own = new Outcome<>();
        new KeyedRequest().run("other", own);
        Loopback.await(() -> own.text != null);
        assertEquals("ok:" + json, own.text);

        // Neither key gives JSON: a failure.
        http.reply(200, Rc4Cipher.encrypt(json.getBytes(StandardCharsets.UTF_8), "third"));
        Outcome<String> bad = new Outcome<>();
        new KeyedRequest().run("other", bad);
        Loopback.await(() -> bad.text != null);
        assertTrue(bad.text, bad.text.startsWith("fail:"));
    }
}
