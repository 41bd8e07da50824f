package com.lorvelix.happy;

import campus.protocol.messages.qd_deliver_message_req;
import campus.protocol.messages.qd_get_messages_req;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;
import campus.protocol.messages.qd_request;

import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.model.GetMessagesResp;
import com.lorvelix.protocol.model.InitLoginReq;
import com.lorvelix.protocol.model.InitLoginResp;
import com.lorvelix.protocol.model.LoginReq;
import com.lorvelix.protocol.model.LoginResp;
import com.lorvelix.protocol.util.Rc4Codec;
import com.lorvelix.protocol.util.TextCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import okio.ByteString;

/**
 * A second party on the IM socket, for tests where someone other than the app's user sends or
 * receives: it logs in with the app's own InitLoginReq/LoginReq and speaks the app's wire
 * messages under its own session key. Blocking calls; use it from the test thread.
 */
public class ImPeer implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    protected final String jid;
    private final String sessionKey;
    protected long serial = 1;

    /** Connects to 127.0.0.1:port and logs in as jid with the token (LoginResult.user.pwd) its sign-in gave. */
    public ImPeer(int port, String jid, String token) throws IOException {
        this.jid = jid;
        socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(30000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        out.write(new InitLoginReq("1").encode());
        String ram = new InitLoginResp(read(Protocol.getDefaultKey())).serverRam;
        out.write(new LoginReq(ram, token, "peer", "1003", 2, "android", "android", "1.1.0", false, "peer", jid).encode());
        LoginResp login = new LoginResp(read(Protocol.getDefaultKey()));
        sessionKey = login.sessionKey;
        if (sessionKey == null) {
            throw new IOException("socket login refused");
        }
    }

    /** Sends a text (type 10001) to another user; returns the server's result code. */
    public int sendText(String toJid, String text) throws IOException {
        qd_deliver_message_req d = new qd_deliver_message_req.Builder().receiver_jid(toJid).message_type(10001)
                .message_body(ByteString.of(TextCodec.encode(text))).build();
        return send(100005, new qd_request.Builder().qd_deliver_message(d).build()).result_code;
    }

    /** Waits for the next pushed message notice (300000), then fetches the mailbox. */
    public List<qd_message> awaitMessages() throws IOException {
        while (read(sessionKey).mailer_type != 300000) {
            // replies to nothing asked and heartbeats are skipped
        }
        qd_get_messages_req get = new qd_get_messages_req.Builder().message_id(0L).count(20).build();
        return new GetMessagesResp(send(100006, new qd_request.Builder().qd_get_messages(get).build())).messages;
    }

    protected qd_mailer send(int type, qd_request request) throws IOException {
        long mine = ++serial;
        byte[] data = Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(Protocol.composeQdMailer(mine, request, type, jid)), sessionKey);
        out.writeInt(data.length + 4);
        out.write(data);
        qd_mailer reply;
        do {
            reply = read(sessionKey);
        } while (reply.mailer_serial == null || reply.mailer_serial != mine);
        return reply;
    }

    private qd_mailer read(String key) throws IOException {
        int len;
        do {
            len = in.readInt();
        } while (len == 0);
        byte[] data = new byte[len - 4];
        in.readFully(data);
        return qd_mailer.ADAPTER.decode(Rc4Codec.decrypt(data, key));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
