package com.lorvelix.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stand-in for WeChat's sns server on this machine (the app's WeChatRequest base comes from the
 * system property lorvelix.weixin.url). authorize() gives the code the WeChat app hands the app
 * when a WeChat user agrees; oauth2/access_token takes each code once and answers in the shape of
 * WXTokenInfo, or with WeChat's errcode/errmsg for an unknown code. The account endpoints ask
 * isValid() whether an access token was issued here for an openid.
 */
public class WeChat {

    private final LocalServer server;
    private final SecureRandom random = new SecureRandom();
    /** Codes not yet exchanged, to the openid of the WeChat user who agreed. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Issued access tokens, to their openid. */
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();

    WeChat(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "sns/oauth2/access_token", true, this::accessToken);
    }

    /** The code WeChat hands the app after the WeChat user openid agrees to sign in. */
    public synchronized String authorize(String openid) {
        String code = hex(8);
        codes.put(code, openid);
        return code;
    }

    /** The access token last issued for openid, or null. */
    public synchronized String tokenFor(String openid) {
        String last = null;
        for (Map.Entry<String, String> t : tokens.entrySet()) {
            if (t.getValue().equals(openid)) {
                last = t.getKey();
            }
        }
        return last;
    }

    synchronized boolean isValid(String accessToken, String openid) {
        return accessToken != null && openid != null && openid.equals(tokens.get(accessToken));
    }

    private LocalServer.Reply accessToken(LocalServer.Call call) {
        JsonObject reply = new JsonObject();
        synchronized (this) {
            String openid = call.query("code") == null ? null : codes.remove(call.query("code"));
            if (openid == null) {
                reply.addProperty("errcode", 40029);
                reply.addProperty("errmsg", "invalid code");
            } else {
                String token = hex(16);
                tokens.put(token, openid);
                reply.addProperty("access_token", token);
                reply.addProperty("expires_in", 7200);
                reply.addProperty("refresh_token", hex(16));
                reply.addProperty("openid", openid);
                reply.addProperty("scope", "snsapi_userinfo");
                reply.addProperty("unionid", "union-" + openid);
            }
        }
        return new LocalServer.Reply(200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Accounts.hex(b);
    }
}
