package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.util.Rc4Cipher;

import java.nio.charset.StandardCharsets;

/**
 * A replacement of the app's backend for this machine: the IM dispatch. The app posts
 * RC4(default key, {"net":..,"jid":..}) and reads RC4(default key, reply); the reply names this
 * server's own IM socket (127.0.0.1 and its port) as the one message router.
 */
class Dispatch {

    private final LocalServer server;

    Dispatch(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "1003/im/dispatch", true, this::dispatch);
    }

    private LocalServer.Reply dispatch(LocalServer.Call call) {
        LocalServer.Reply reply;
        try {
            JsonObject request;
            try {
                String text = new String(Rc4Cipher.decrypt(call.body, Protocol.getDefaultKey()), StandardCharsets.UTF_8);
                request = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new LocalServer.ApiError(40001, "bad dispatch request");
            }
            String jid = Accounts.str(request, "jid");
            if (jid == null || !server.getAccounts().exists(jid)) {
                throw new LocalServer.ApiError(40402, "no such user");
            }
            JsonObject router = new JsonObject();
            router.addProperty("ip", "127.0.0.1");
            router.addProperty("port", server.getImPort());
            JsonArray routers = new JsonArray();
            routers.add(router);
            JsonObject payload = new JsonObject();
            payload.add("msg_routers", routers);
            reply = server.ok(payload);
        } catch (LocalServer.ApiError e) {
            reply = server.error(e.code, e.getMessage());
        }
        return new LocalServer.Reply(reply.status, reply.contentType,
                Rc4Cipher.encrypt(reply.body, Protocol.getDefaultKey()), null);
    }
}
