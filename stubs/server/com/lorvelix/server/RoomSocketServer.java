package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game rooms' server for this machine: a WebSocket (RFC 6455 text frames) on loopback. A
 * client opens it with the X-Qudian-Jid and X-Qudian-Gametoken headers, enters a room with
 * client_room_enter and then sits, readies, starts, chats, switches game, kicks and leaves; each
 * change goes to everyone in the room as server_room_seats (or the other server_* actions).
 */
public class RoomSocketServer {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final Rooms rooms;
    private ServerSocket serverSocket;
    /** Open connections by jid (one per user). */
    private final Map<String, Conn> conns = new HashMap<String, Conn>();

    RoomSocketServer(Rooms rooms) {
        this.rooms = rooms;
    }

    void start(InetAddress address) throws IOException {
        serverSocket = new ServerSocket(0, 50, address);
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread c = new Thread(() -> serve(s), "room-socket-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "room-socket-accept");
        t.setDaemon(true);
        t.start();
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    private class Conn {
        final Socket socket;
        final OutputStream out;
        String jid;
        Rooms.Room room;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String text) {
            try {
                byte[] data = text.getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x81);
                if (data.length < 126) {
                    frame.write(data.length);
                } else {
                    frame.write(126);
                    frame.write(data.length >> 8);
                    frame.write(data.length & 0xff);
                }
                frame.write(data);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) {
        Conn conn = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Map<String, String> headers = readHeaders(in);
            conn = new Conn(socket);
            String jid = headers.get("x-qudian-jid");
            if (headers.get("sec-websocket-key") == null
                    || !rooms.accounts().checkToken(jid, headers.get("x-qudian-gametoken"))) {
                conn.out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                conn.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((headers.get("sec-websocket-key") + GUID).getBytes(StandardCharsets.US_ASCII)));
            conn.out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            conn.out.flush();
            conn.jid = jid;
            synchronized (this) {
                Conn old = conns.put(jid, conn);
                if (old != null) {
                    conn.room = old.room;
                    old.close();
                }
            }
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    synchronized (conn) {
                        conn.out.write(new byte[] {(byte) 0x88, 0});
                    }
                    break;
                } else if (opcode == 9) {
                    synchronized (conn) {
                        conn.out.write(new byte[] {(byte) 0x8a, 0});
                    }
                } else if (opcode == 1) {
                    String text = new String(data, StandardCharsets.UTF_8);
                    if (!text.equals("ping")) {
                        handle(conn, text);
                    }
                }
            }
        } catch (Exception e) {
            // the connection ends
        } finally {
            if (conn != null) {
                synchronized (this) {
                    if (conns.get(conn.jid) == conn) {
                        conns.remove(conn.jid);
                    }
                }
                conn.close();
            }
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        StringBuilder line = new StringBuilder();
        int c;
        boolean first = true;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                String l = line.toString().trim();
                line.setLength(0);
                if (l.isEmpty()) {
                    return headers;
                }
                int colon = l.indexOf(':');
                if (!first && colon > 0) {
                    headers.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
                }
                first = false;
            } else {
                line.append((char) c);
            }
        }
        throw new IOException("closed in the handshake");
    }

    // ---------------------------------------------------------------------------------------------
    // Room actions

    private void handle(Conn conn, String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String action = msg.has("action") ? msg.get("action").getAsString() : "";
        JsonObject body = msg.has("body") && msg.get("body").isJsonObject() ? msg.getAsJsonObject("body") : new JsonObject();
        synchronized (rooms) {
            if (action.equals("client_room_enter")) {
                enter(conn, msg, body);
                return;
            }
            Rooms.Room room = conn.room;
            if (room == null) {
                error(conn, 4, "not in a room");
                return;
            }
            int[] me = room.members.get(conn.jid);
            switch (action) {
                case "client_room_sit":
                    int seat = body.has("seat_no") ? body.get("seat_no").getAsInt() : 0;
                    if (room.gameStat != 0) {
                        error(conn, 4, "the game has started");
                        return;
                    }
                    if (seat == 0) {
                        for (int s = Rooms.SEAT_MAX; s >= 1; s--) {
                            seat = seatTaken(room, s) ? seat : s;
                        }
                    }
                    if (seat < 1 || seat > Rooms.SEAT_MAX || seatTaken(room, seat)) {
                        error(conn, 4, "this seat is taken");
                        return;
                    }
                    me[0] = seat;
                    me[1] = 0;
                    seats(room, "server_room_seats");
                    break;
                case "client_room_ready":
                    if (me[0] == 0) {
                        error(conn, 4, "sit down first");
                        return;
                    }
                    me[1] = 1;
                    if (room.type == 0 && canStart(room)) {
                        start(room);
                    } else {
                        seats(room, "server_room_seats");
                    }
                    break;
                case "room_owner_start_game":
                    if (!room.owner.equals(conn.jid)) {
                        error(conn, 4, "only the owner starts the game");
                    } else if (!canStart(room)) {
                        error(conn, 4, "not enough ready players");
                    } else {
                        start(room);
                    }
                    break;
                case "client_room_visit":
                    me[0] = 0;
                    me[1] = 0;
                    seats(room, "server_room_seats");
                    break;
                case "client_room_left":
                    room.members.remove(conn.jid);
                    conn.room = null;
                    seats(room, "server_room_seats");
                    break;
                case "dispatch_room_message":
                    dispatch(room, conn.jid, body);
                    break;
                case "client_room_change_game":
                    String gameId = body.has("game_id") ? body.get("game_id").getAsString() : "";
                    if (!room.owner.equals(conn.jid) || !rooms.hasGame(gameId) || room.gameStat != 0) {
                        error(conn, 3, "the game cannot be switched");
                        return;
                    }
                    room.gameId = gameId;
                    seats(room, "server_room_change_game");
                    break;
                case "client_room_kickout_user":
                    String out2 = body.has("out_jid") ? body.get("out_jid").getAsString() : "";
                    if (!room.members.containsKey(out2) || out2.equals(room.owner)) {
                        error(conn, 2, "this user cannot be kicked");
                        return;
                    }
                    int cost = 0;
                    if (!room.owner.equals(conn.jid)) {
                        // others pay in gold, and only a higher VIP level kicks
                        cost = rooms.kickCost(out2);
                        try {
                            if (rooms.accounts().getVip(conn.jid) <= rooms.accounts().getVip(out2)) {
                                throw new LocalServer.ApiError(40323, "VIP level too low");
                            }
                            rooms.accounts().spend(conn.jid, Accounts.GOLD, cost);
                        } catch (LocalServer.ApiError e) {
                            error(conn, 2, e.getMessage());
                            return;
                        }
                    }
                    JsonObject kick = new JsonObject();
                    kick.addProperty("from_nickname", rooms.accounts().userInfo(conn.jid).get("nickname").getAsString());
                    kick.addProperty("cost_money", cost);
                    kick.addProperty("from_jid", conn.jid);
                    kick.addProperty("out_jid", out2);
                    kick.addProperty("room_id", room.id);
                    kick.addProperty("type", 0);
                    JsonObject k = new JsonObject();
                    k.addProperty("action", "server_room_kickout_user");
                    k.add("body", kick);
                    toRoom(room, k.toString());
                    room.members.remove(out2);
                    Conn outConn = conns.get(out2);
                    if (outConn != null && outConn.room == room) {
                        outConn.room = null;
                    }
                    seats(room, "server_room_seats");
                    break;
                case "client_room_seats_visitors":
                    JsonObject v = seatInfo(room);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("action", "server_room_seats_visitors");
                    reply.add("body", v);
                    conn.send(reply.toString());
                    break;
                default:
                    break;
            }
        }
    }

    private void enter(Conn conn, JsonObject msg, JsonObject body) {
        Rooms.Room room = msg.has("room_id") ? rooms.findRoom(msg.get("room_id").getAsString()) : null;
        if (room == null) {
            error(conn, 1, "no such room");
            return;
        }
        String token = body.has("room_token") ? body.get("room_token").getAsString() : "";
        if (room.enterPriv == 1 && !room.owner.equals(conn.jid) && !room.pwd.equals(token)) {
            error(conn, 1, "wrong room password");
            return;
        }
        if (conn.room != null && conn.room != room) {
            conn.room.members.remove(conn.jid);
            seats(conn.room, "server_room_seats");
        }
        conn.room = room;
        room.members.putIfAbsent(conn.jid, new int[2]);
        rooms.visited(conn.jid, room.id);
        seats(room, "server_room_seats");
    }

    /** jid is in the room as observer, as when another app enters it (a test's second user). */
    void join(Rooms.Room room, String jid) {
        synchronized (rooms) {
            room.members.putIfAbsent(jid, new int[2]);
            rooms.visited(jid, room.id);
            seats(room, "server_room_seats");
        }
    }

    /** jid says text in the room, as when another app sends a room chat (a test's second user). */
    void say(Rooms.Room room, String jid, String text) {
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        JsonObject body = new JsonObject();
        body.addProperty("type", 1);
        body.add("content", content);
        synchronized (rooms) {
            dispatch(room, jid, body);
        }
    }

    private void dispatch(Rooms.Room room, String jid, JsonObject body) {
        body.add("userinfo", rooms.accounts().userInfo(jid));
        JsonObject out = new JsonObject();
        out.addProperty("action", "dispatch_room_message");
        out.addProperty("room_id", room.id);
        out.add("body", body);
        toRoom(room, out.toString());
    }

    private static boolean seatTaken(Rooms.Room room, int seat) {
        for (int[] m : room.members.values()) {
            if (m[0] == seat) {
                return true;
            }
        }
        return false;
    }

    /** At least the game's minimum seated, every seated non-owner ready. */
    private boolean canStart(Rooms.Room room) {
        int seated = 0;
        for (Map.Entry<String, int[]> e : room.members.entrySet()) {
            if (e.getValue()[0] > 0) {
                seated++;
                if (e.getValue()[1] != 1 && !e.getKey().equals(room.owner)) {
                    return false;
                }
            }
        }
        return seated >= rooms.playerMin(room.gameId);
    }

    private void start(Rooms.Room room) {
        room.gameStat = 1;
        seats(room, "server_room_game_start");
    }

    private JsonObject seatInfo(Rooms.Room room) {
        JsonArray players = new JsonArray();
        JsonArray visitors = new JsonArray();
        for (Map.Entry<String, int[]> e : room.members.entrySet()) {
            JsonObject u = rooms.accounts().userInfo(e.getKey());
            u.addProperty("seat_no", e.getValue()[0]);
            u.addProperty("is_ready", e.getValue()[1]);
            u.addProperty("is_player", e.getValue()[0] > 0 ? 1 : 0);
            u.addProperty("is_room_owner", e.getKey().equals(room.owner) ? 1 : 0);
            (e.getValue()[0] > 0 ? players : visitors).add(u);
        }
        JsonObject s = new JsonObject();
        s.addProperty("game_id", room.gameId);
        s.addProperty("game_stat", room.gameStat);
        s.addProperty("total_count", room.members.size());
        s.addProperty("seat_open", Rooms.SEAT_MAX);
        s.addProperty("seat_max", Rooms.SEAT_MAX);
        s.add("player_list", players);
        s.add("visitor_list", visitors);
        s.addProperty("room_jid", room.owner);
        return s;
    }

    private void seats(Rooms.Room room, String action) {
        JsonObject out = new JsonObject();
        out.addProperty("action", action);
        out.addProperty("room_id", room.id);
        out.add("body", seatInfo(room));
        toRoom(room, out.toString());
    }

    private void toRoom(Rooms.Room room, String text) {
        List<Conn> targets = new ArrayList<Conn>();
        synchronized (this) {
            for (Conn c : conns.values()) {
                if (c.room == room) {
                    targets.add(c);
                }
            }
        }
        for (Conn c : targets) {
            c.send(text);
        }
    }

    private static void error(Conn conn, int type, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.addProperty("action", "server_exception");
        out.add("body", body);
        conn.send(out.toString());
    }
}
