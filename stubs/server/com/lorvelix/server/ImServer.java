package com.lorvelix.server;

import campus.protocol.messages.gp_deliver_message_req;
import campus.protocol.messages.gp_deliver_message_resp;
import campus.protocol.messages.gp_mailer;
import campus.protocol.messages.gp_response;
import campus.protocol.messages.qd_deliver_message_req;
import campus.protocol.messages.qd_deliver_message_resp;
import campus.protocol.messages.qd_get_messages_req;
import campus.protocol.messages.qd_get_messages_resp;
import campus.protocol.messages.qd_get_service_messages_req;
import campus.protocol.messages.qd_get_service_messages_resp;
import campus.protocol.messages.qd_init_login_resp;
import campus.protocol.messages.qd_login_req;
import campus.protocol.messages.qd_login_resp;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;
import campus.protocol.messages.qd_message_notify;
import campus.protocol.messages.qd_request;
import campus.protocol.messages.qd_response;
import campus.protocol.messages.qd_service_envelope;
import campus.protocol.messages.qd_service_resp;

import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.util.Rc4Codec;
import com.lorvelix.util.DigestUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

/**
 * A replacement of the app's backend for this machine: the IM socket. Frames are
 * [int32 length incl. itself][RC4(key, Wire qd_mailer)], or four zero bytes for a heartbeat (echoed
 * back). The key is the default one until a socket login succeeds, then that login's session key;
 * init-login and login replies go out under the default key. A reply carries the request's
 * mailer_serial, type + 100000 and a result_code (0 = ok, else a QdError id).
 *
 * Served: init-login (100000), login (100001, auth = md5(pwd token + ":" + server_ram)), deliver
 * to a user's mailbox (100005), fetch the mailbox (100006), the service envelope (100007) carrying
 * group delivery (gp 100010), group message fetch (100008). A new message is pushed to an online
 * recipient as 300000 (refer_to "" for the mailbox, else the group id), and a second login of the
 * same user ends the first connection with 300001 / 1017.
 */
public class ImServer {

    private static final int PAGE = 20;
    private static final int MAX_FRAME = 5 * 1024 * 1024;
    private static final int IDLE_MS = 6 * 60 * 1000;

    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Conn> online = new ConcurrentHashMap<String, Conn>();
    private final Set<Conn> connections = ConcurrentHashMap.newKeySet();

    /** Per-user mailboxes; ids come from one counter seeded with the clock, so they only grow. */
    private final Map<String, List<qd_message>> mailboxes = new HashMap<String, List<qd_message>>();
    private long nextMessageId = System.currentTimeMillis();
    /** Per-group logs; a message's id is its 1-based place in the log, so ids are contiguous. */
    private final Map<Long, List<qd_message>> groupLogs = new HashMap<Long, List<qd_message>>();
    private final Map<Long, Set<String>> groupMembers = new HashMap<Long, Set<String>>();

    private ServerSocket serverSocket;

    ImServer(Accounts accounts) {
        this.accounts = accounts;
    }

    void start(InetAddress address) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(address, 0));
        final ServerSocket listening = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    Conn conn = new Conn(socket);
                    connections.add(conn);
                    Thread t = new Thread(conn, "local-server-im");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "local-server-im-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Conn conn : connections) {
            conn.close();
        }
        online.clear();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public boolean isOnline(String jid) {
        return online.containsKey(jid);
    }

    /** Drops the user's connection, as when the server goes away; false when the user is offline. */
    public boolean drop(String jid) {
        Conn conn = online.get(jid);
        if (conn != null) {
            conn.close();
        }
        return conn != null;
    }

    // ---------------------------------------------------------------------------------------------
    // Groups: the member lists group delivery checks, kept by the group endpoints

    public synchronized void addGroupMember(long gid, String jid) {
        Set<String> members = groupMembers.get(gid);
        if (members == null) {
            members = new HashSet<String>();
            groupMembers.put(gid, members);
        }
        members.add(jid);
    }

    public synchronized void removeGroupMember(long gid, String jid) {
        Set<String> members = groupMembers.get(gid);
        if (members != null) {
            members.remove(jid);
        }
    }

    public synchronized Set<String> getGroupMembers(long gid) {
        Set<String> members = groupMembers.get(gid);
        return members == null ? Collections.<String>emptySet() : new HashSet<String>(members);
    }

    // ---------------------------------------------------------------------------------------------
    // Messages

    /**
     * Puts a message into the receiver's mailbox and notifies the receiver if online. Returns the
     * message id.
     */
    public long deliver(String senderJid, String receiverJid, int type, byte[] body, byte[] extra) {
        long id;
        synchronized (this) {
            id = nextMessageId++;
            qd_message.Builder m = new qd_message.Builder().message_id(id).message_type(type).sender_jid(senderJid)
                    .message_body(ByteString.of(body == null ? new byte[0] : body))
                    .message_time(System.currentTimeMillis() / 1000);
            if (extra != null) {
                m.message_extra(ByteString.of(extra));
            }
            List<qd_message> box = mailboxes.get(receiverJid);
            if (box == null) {
                box = new ArrayList<qd_message>();
                mailboxes.put(receiverJid, box);
            }
            box.add(m.build());
        }
        notify(receiverJid, "");
        return id;
    }

    private void notify(String jid, String referTo) {
        Conn conn = online.get(jid);
        if (conn != null) {
            qd_response notify = new qd_response.Builder()
                    .qd_message_notify(new qd_message_notify.Builder().refer_to(referTo).build()).build();
            conn.send(new qd_mailer.Builder().mailer_serial(0L).mailer_type(300000).sender_jid(jid)
                    .response_set(notify).result_code(0).build(), conn.sessionKey);
        }
    }

    private synchronized qd_get_messages_resp fetch(String jid, qd_get_messages_req req) {
        long from = req.message_id == null ? 0 : req.message_id;
        int count = req.count == null || req.count <= 0 ? PAGE : req.count;
        List<qd_message> box = mailboxes.get(jid);
        List<qd_message> page = new ArrayList<qd_message>();
        if (box != null) {
            Iterator<qd_message> it = box.iterator();
            while (it.hasNext()) {
                qd_message m = it.next();
                if (m.message_id <= from) {
                    // Asking from an id acknowledges everything up to it.
                    it.remove();
                } else if (page.size() < count) {
                    page.add(m);
                }
            }
        }
        long last = page.isEmpty() ? from : page.get(page.size() - 1).message_id;
        return new qd_get_messages_resp.Builder().messages(page).last_message_id(last).build();
    }

    /** Appends to the group log; returns the new message or null when sender is not a member. */
    private synchronized qd_message appendGroup(long gid, String sender, gp_deliver_message_req d) {
        if (!getGroupMembers(gid).contains(sender)) {
            return null;
        }
        List<qd_message> log = groupLogs.get(gid);
        if (log == null) {
            log = new ArrayList<qd_message>();
            groupLogs.put(gid, log);
        }
        qd_message m = new qd_message.Builder().message_id((long) log.size() + 1).message_type(d.message_type)
                .sender_jid(sender).message_body(d.message_body).message_extra(d.message_extra)
                .message_time(System.currentTimeMillis() / 1000).build();
        log.add(m);
        return m;
    }

    /**
     * Catch-up (no offset): the newest page of the messages after message_id, with the unread count
     * and the newest id. History (offset k): up to k messages after message_id, oldest first.
     */
    private synchronized qd_service_envelope groupPage(String jid, qd_service_envelope asked) {
        qd_service_envelope.Builder out = new qd_service_envelope.Builder().refer_to(asked.refer_to);
        long gid;
        try {
            gid = Long.parseLong(asked.refer_to);
        } catch (RuntimeException e) {
            return out.last_message_id(0L).unread_message_count(0).build();
        }
        List<qd_message> log = groupLogs.get(gid);
        if (log == null || !getGroupMembers(gid).contains(jid)) {
            return out.last_message_id(0L).unread_message_count(0).build();
        }
        long from = asked.message_id == null ? 0 : Math.max(0, asked.message_id);
        int size = log.size();
        int unread = (int) Math.max(0, size - from);
        int start;
        int end;
        if (asked.message_offset != null && asked.message_offset > 0) {
            start = (int) Math.min(from, size);
            end = (int) Math.min(from + asked.message_offset, size);
        } else {
            end = size;
            start = size - Math.min(unread, PAGE);
        }
        return out.last_message_id((long) size).unread_message_count(unread)
                .messages(new ArrayList<qd_message>(log.subList(start, end))).build();
    }

    // ---------------------------------------------------------------------------------------------
    // One connection

    private class Conn implements Runnable {
        private final Socket socket;
        private String jid;
        private String sessionKey;
        private String serverRam;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(IDLE_MS);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    if (len == 0) {
                        write(new byte[4]);
                        continue;
                    }
                    if (len < 4 || len - 4 > MAX_FRAME) {
                        break;
                    }
                    byte[] payload = new byte[len - 4];
                    in.readFully(payload);
                    qd_mailer mailer = decode(payload);
                    if (mailer != null) {
                        handle(mailer);
                    }
                }
            } catch (IOException e) {
                // peer gone, idle, or closed by stop() or a second login
            } finally {
                close();
            }
        }

        /** The session key first (once there is one), then the default key. */
        private qd_mailer decode(byte[] payload) {
            String[] keys = sessionKey == null ? new String[]{Protocol.getDefaultKey()}
                    : new String[]{sessionKey, Protocol.getDefaultKey()};
            for (String key : keys) {
                try {
                    qd_mailer m = qd_mailer.ADAPTER.decode(Rc4Codec.decrypt(payload, key));
                    if (isRequest(m)) {
                        return m;
                    }
                } catch (IOException | RuntimeException e) {
                    // wrong key
                }
            }
            return null;
        }

        private boolean isRequest(qd_mailer m) {
            qd_request r = m.request_set;
            if (m.mailer_type == null || r == null) {
                return false;
            }
            switch (m.mailer_type) {
                case 100000:
                    return r.qd_init_login != null;
                case 100001:
                    return r.qd_login != null;
                case 100005:
                    return r.qd_deliver_message != null;
                case 100006:
                    return r.qd_get_messages != null;
                case 100007:
                    return r.qd_service != null;
                case 100008:
                    return r.qd_get_service_messages != null;
                default:
                    return false;
            }
        }

        private void handle(qd_mailer m) {
            int type = m.mailer_type;
            if (jid == null && type != 100000 && type != 100001) {
                reply(m, 1001, null, Protocol.getDefaultKey());
                return;
            }
            switch (type) {
                case 100000:
                    serverRam = Accounts.hex(randomBytes(8));
                    reply(m, 0, new qd_response.Builder()
                            .qd_init_login(new qd_init_login_resp.Builder().server_ram(serverRam).build()).build(),
                            Protocol.getDefaultKey());
                    break;
                case 100001:
                    login(m);
                    break;
                case 100005:
                    deliver(m);
                    break;
                case 100006:
                    reply(m, 0, new qd_response.Builder()
                            .qd_get_messages(fetch(jid, m.request_set.qd_get_messages)).build(), sessionKey);
                    break;
                case 100007:
                    service(m);
                    break;
                case 100008:
                    List<qd_service_envelope> pages = new ArrayList<qd_service_envelope>();
                    for (qd_service_envelope asked : m.request_set.qd_get_service_messages.service_envelopes) {
                        pages.add(groupPage(jid, asked));
                    }
                    reply(m, 0, new qd_response.Builder().qd_get_service_messages(new qd_get_service_messages_resp.Builder()
                            .result_code(0).service_envelopes(pages).build()).build(), sessionKey);
                    break;
                default:
                    break;
            }
        }

        private void login(qd_mailer m) {
            qd_login_req req = m.request_set.qd_login;
            String who = req.jid != null ? req.jid : m.sender_jid;
            String token = who == null ? null : accounts.getToken(who);
            int code = 0;
            if (who == null || !accounts.exists(who)) {
                code = 1015;
            } else if (serverRam == null) {
                code = 1001;
            } else if (token == null || !DigestUtil.md5(token + ":" + serverRam).equals(req.auth)) {
                code = 1005;
            }
            if (code != 0) {
                reply(m, code, null, Protocol.getDefaultKey());
                return;
            }
            String key = Accounts.hex(randomBytes(8));
            reply(m, 0, new qd_response.Builder().qd_login(new qd_login_resp.Builder().session_key(key)
                    .server_time(System.currentTimeMillis() / 1000).build()).build(), Protocol.getDefaultKey());
            jid = who;
            sessionKey = key;
            serverRam = null;
            Conn previous = online.put(who, this);
            if (previous != null && previous != this) {
                previous.send(new qd_mailer.Builder().mailer_serial(0L).mailer_type(300001).sender_jid(who)
                        .result_code(1017).build(), previous.sessionKey);
                previous.close();
            }
        }

        private void deliver(qd_mailer m) {
            qd_deliver_message_req d = m.request_set.qd_deliver_message;
            int code = 0;
            if (d.receiver_jid == null || !accounts.exists(d.receiver_jid)) {
                code = 3000;
            } else {
                ImServer.this.deliver(jid, d.receiver_jid, d.message_type == null ? 0 : d.message_type,
                        d.message_body == null ? null : d.message_body.toByteArray(),
                        d.message_extra == null ? null : d.message_extra.toByteArray());
            }
            reply(m, code, new qd_response.Builder().qd_deliver_message(new qd_deliver_message_resp.Builder()
                    .result_code(code).server_time(System.currentTimeMillis() / 1000).build()).build(), sessionKey);
        }

        private void service(qd_mailer m) {
            gp_mailer gp = null;
            try {
                if (m.request_set.qd_service.request != null) {
                    gp = gp_mailer.ADAPTER.decode(m.request_set.qd_service.request.toByteArray());
                }
            } catch (IOException | RuntimeException e) {
                gp = null;
            }
            if (gp == null || gp.mailer_type == null || gp.mailer_type != 100010 || gp.request == null
                    || gp.request.gp_deliver_message == null) {
                reply(m, 3002, null, sessionKey);
                return;
            }
            gp_deliver_message_req d = gp.request.gp_deliver_message;
            long gid;
            try {
                gid = Long.parseLong(d.refer_to);
            } catch (RuntimeException e) {
                gid = -1;
            }
            qd_message stored = gid < 0 ? null : appendGroup(gid, jid, d);
            int code = stored == null ? 6 : 0;
            long time = stored == null ? System.currentTimeMillis() / 1000 : stored.message_time;
            gp_mailer answer = new gp_mailer.Builder().mailer_serial(gp.mailer_serial).mailer_type(200010)
                    .app_id(gp.app_id).sender_jid(jid)
                    .response(new gp_response.Builder().gp_deliver_message(new gp_deliver_message_resp.Builder()
                            .result_code(code).message_time(time).build()).build()).build();
            reply(m, code, new qd_response.Builder().qd_service(new qd_service_resp.Builder()
                    .response(ByteString.of(gp_mailer.ADAPTER.encode(answer))).build()).build(), sessionKey);
            if (stored != null) {
                for (String member : getGroupMembers(gid)) {
                    if (!member.equals(jid)) {
                        ImServer.this.notify(member, String.valueOf(gid));
                    }
                }
            }
        }

        private void reply(qd_mailer request, int code, qd_response response, String key) {
            qd_mailer.Builder out = new qd_mailer.Builder().mailer_serial(request.mailer_serial)
                    .mailer_type(request.mailer_type + 100000).result_code(code);
            if (jid != null) {
                out.sender_jid(jid);
            }
            if (response != null) {
                out.response_set(response);
            }
            send(out.build(), key);
        }

        void send(qd_mailer mailer, String key) {
            byte[] payload = Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(mailer), key == null ? Protocol.getDefaultKey() : key);
            byte[] frame = new byte[payload.length + 4];
            int len = frame.length;
            frame[0] = (byte) (len >>> 24);
            frame[1] = (byte) (len >>> 16);
            frame[2] = (byte) (len >>> 8);
            frame[3] = (byte) len;
            System.arraycopy(payload, 0, frame, 4, payload.length);
            try {
                write(frame);
            } catch (IOException e) {
                close();
            }
        }

        private void write(byte[] frame) throws IOException {
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }

        void close() {
            if (jid != null) {
                online.remove(jid, this);
            }
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }
}
