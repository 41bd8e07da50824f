package com.lorvelix.happy.group;

import campus.protocol.messages.gp_deliver_message_req;
import campus.protocol.messages.gp_mailer;
import campus.protocol.messages.gp_request;
import campus.protocol.messages.qd_get_service_messages_req;
import campus.protocol.messages.qd_message;
import campus.protocol.messages.qd_request;
import campus.protocol.messages.qd_service_envelope;
import campus.protocol.messages.qd_service_req;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.server.LocalServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/** Another group member on the IM socket, speaking the app's wire messages: group send and group fetch. */
class GroupPeer extends ImPeer {

    /** Signs mobile in over HTTP, then logs into the IM socket. */
    static GroupPeer signIn(LocalServer server, String mobile11, String pwd) throws IOException {
        String[] login = login(server, mobile11, pwd);
        return new GroupPeer(server.getImPort(), login[0], login[1]);
    }

    /** Signs mobile (with "0086") in over HTTP as another device would; returns its jid and token. */
    static String[] login(LocalServer server, String mobile11, String pwd) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "api/members/login/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"login\":\"0086" + mobile11 + "\",\"pwd\":\"" + pwd + "\",\"deviceid\":\"peer\"}")
                .getBytes(StandardCharsets.UTF_8));
        JsonObject login = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("login");
        return new String[]{login.get("jid").getAsString(), login.get("pwd").getAsString()};
    }

    GroupPeer(int port, String jid, String token) throws IOException {
        super(port, jid, token);
    }

    /** Sends a text (20001) to the group through the service envelope; returns the result code. */
    int sendText(long gid, String text) throws IOException {
        gp_deliver_message_req d = new gp_deliver_message_req.Builder().refer_to(String.valueOf(gid)).message_type(20001)
                .message_body(ByteString.of(TextCodec.encode(text))).gstat(0).build();
        gp_mailer gp = Protocol.composeGpMailer(serial + 1, 100010, jid, new gp_request.Builder().gp_deliver_message(d).build());
        qd_service_req s = new qd_service_req.Builder().service_id("10000001").request(ByteString.of(gp_mailer.ADAPTER.encode(gp))).build();
        return send(100007, new qd_request.Builder().qd_service(s).build()).result_code;
    }

    /** The group's messages after fromId (history page of up to 50). */
    List<qd_message> fetch(long gid, long fromId) throws IOException {
        qd_service_envelope e = new qd_service_envelope.Builder().refer_to(String.valueOf(gid)).message_id(fromId).message_offset(50).build();
        qd_get_service_messages_req r = new qd_get_service_messages_req.Builder().service_envelopes(Collections.singletonList(e)).build();
        return send(100008, new qd_request.Builder().qd_get_service_messages(r).build())
                .response_set.qd_get_service_messages.service_envelopes.get(0).messages;
    }
}
