package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A replacement of the app's backend for this machine: games, rooms and discovery. The game
 * list, the rooms (bought rooms made by a test, temporary rooms made when a player asks for a
 * game), who follows and who visited a room, the server-wide broadcasts, the ranks and hot users.
 * Gifts are Chat's and nearby users Friends'. The rooms' live state (members, seats) is kept by the room
 * socket server (RoomSocketServer), started with the first game server request.
 */
public class Rooms {

    static final int SEAT_MAX = 8;

    private final LocalServer server;
    private final Accounts accounts;
    private final Map<String, JsonObject> games = new LinkedHashMap<String, JsonObject>();
    private final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
    private final Map<String, LinkedList<Long>> visits = new LinkedHashMap<String, LinkedList<Long>>();
    private final List<JsonObject> broadcasts = new ArrayList<JsonObject>();
    private long nextRoomId = 1001;
    private RoomSocketServer socketServer;
    /** Finished werewolf games by jid and game type: {role, result (1 won, 0 lost, 2 escaped), time}. */
    private final Map<String, List<long[]>> plays = new LinkedHashMap<String, List<long[]>>();

    static class Room {
        long id;
        /** The owner's jid; "" for a temporary room. */
        String owner = "";
        int type;
        String gameId;
        String pwd = "";
        int enterPriv;
        String declaration = "";
        Double lat;
        Double lng;
        final Set<String> followers = new LinkedHashSet<String>();
        /** Live members by jid: the seat (0 for an observer) and the ready flag. */
        final Map<String, int[]> members = new LinkedHashMap<String, int[]>();
        int gameStat;
    }

    Rooms(LocalServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        addGame("1", "谁是卧底", 3, "1.0.0");
        addGame("2", "你画我猜", 2, "1.0.0");
    }

    void register() {
        server.route("GET", "api/happy/discover/rank", false, this::rank);
        server.route("GET", "api/members/user/hotlist", false, this::hotUsers);
        server.route("GET", "api/happy/room/hot", false, this::hotRooms);
        server.route("GET", "api/happy/room/nearby", false, this::nearbyRooms);
        server.route("GET", "api/happy/room/broadCastList", false, this::broadcastList);
        server.route("GET", "api/happy/room/followers", false, this::followers);
        server.route("POST", "api/happy/room/focus", false, call -> follow(call, true));
        server.route("POST", "api/happy/room/unfocus", false, call -> follow(call, false));
        server.route("POST", "api/happy/room/update", false, this::update);
        server.route("POST", "api/happy/room/kick", false, this::kickCost);
        server.route("GET", "api/happy/werewolf/stat/{jid}", false, this::werewolfStat);
        server.route("POST", "api/happy/room/infos", false, this::infos);
        server.route("GET", "api/happy/room/focuslist", false, this::followedRooms);
        server.route("GET", "api/happy/room/visit", false, this::visitedRooms);
        server.route("GET", "api/happy/game/list", false, this::gameList);
        server.route("GET", "api/happy/game/gamemain", false, this::gameMain);
        server.route("GET", "api/happy/game/gameServer", false, this::gameServer);
        server.route("GET", "api/happy/game/res/{id}", true, this::gameFiles);
    }

    // ---------------------------------------------------------------------------------------------
    // Set-up from a test (what the shop page or the operators would do)

    /** A bought room of owner playing gameId; returns its number. */
    public synchronized long createRoom(String owner, String gameId) {
        Room room = newRoom(gameId);
        room.owner = owner;
        room.type = 1;
        accounts.putProfile(owner, "own_room_id", room.id);
        return room.id;
    }

    public synchronized void setRoomPosition(long roomId, double lat, double lng) {
        rooms.get(roomId).lat = lat;
        rooms.get(roomId).lng = lng;
    }

    public synchronized void setUserPosition(String jid, double lat, double lng) {
        server.getFriends().setPosition(jid, lat, lng);
    }

    /** A server-wide broadcast by jid, newest first in the list; the list leaves out the nojid user's own. */
    public synchronized void addBroadcast(String jid, String content) {
        JsonObject b = new JsonObject();
        b.addProperty("id", String.valueOf(broadcasts.size() + 1));
        b.addProperty("jid", jid);
        b.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
        b.addProperty("content", content);
        broadcasts.add(0, b);
    }

    /** Adds or replaces a game in the list. */
    public synchronized void addGame(String id, String name, int playerMin, String supportAppVer) {
        JsonObject g = new JsonObject();
        g.addProperty("game_id", id);
        g.addProperty("name", name);
        g.addProperty("intro", name);
        g.addProperty("player_min", playerMin);
        g.addProperty("online_players", 0);
        g.addProperty("room_type", 1);
        g.addProperty("game_version", "1");
        g.addProperty("support_app_version", supportAppVer);
        g.addProperty("ctime", "0");
        games.put(id, g);
    }

    /** Another user is in the room as observer (as if their app had entered it). */
    public void addMember(long roomId, String jid) throws IOException {
        socketServer().join(findRoom(String.valueOf(roomId)), jid);
    }

    /** jid, a member, says text in the room (as if their app had sent it). */
    public void say(long roomId, String jid, String text) throws IOException {
        socketServer().say(findRoom(String.valueOf(roomId)), jid, text);
    }

    /** jid follows the room (as the room card's follow does). */
    public synchronized void follow(long roomId, String jid) {
        rooms.get(roomId).followers.add(jid);
    }

    public synchronized boolean isFollowing(long roomId, String jid) {
        return rooms.get(roomId).followers.contains(jid);
    }

    public synchronized String getRoomGame(long roomId) {
        return rooms.get(roomId).gameId;
    }

    public synchronized String getRoomField(long roomId, String key) {
        Room r = rooms.get(roomId);
        return key.equals("pwd") ? r.pwd : key.equals("declaration") ? r.declaration : String.valueOf(r.enterPriv);
    }

    /** The seat (0 observing) of jid in the room, or -1 when not in it. */
    public synchronized int getSeat(long roomId, String jid) {
        int[] m = rooms.get(roomId).members.get(jid);
        return m == null ? -1 : m[0];
    }

    public synchronized boolean isReady(long roomId, String jid) {
        int[] m = rooms.get(roomId).members.get(jid);
        return m != null && m[1] == 1;
    }

    public synchronized int getGameStat(long roomId) {
        return rooms.get(roomId).gameStat;
    }

    /** jid finished a werewolf game of type in role with result (1 won, 0 lost, 2 escaped), as the game server reports. */
    public synchronized void recordPlay(String jid, int type, int role, int result) {
        plays.computeIfAbsent(jid + "/" + type, k -> new ArrayList<long[]>())
                .add(new long[] {role, result, System.currentTimeMillis() / 1000});
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    /** A user's werewolf record of one game type: counts and rates overall and by role, and the games newest first. */
    private synchronized LocalServer.Reply werewolfStat(LocalServer.Call call) throws LocalServer.ApiError {
        String jid = call.var("jid");
        int type = (int) number(call.query("type"), "type");
        if (!accounts.exists(jid)) {
            throw new LocalServer.ApiError(40402, "no such user");
        }
        List<long[]> games = plays.getOrDefault(jid + "/" + type, new ArrayList<long[]>());
        Map<Long, List<long[]>> byRole = new LinkedHashMap<Long, List<long[]>>();
        JsonArray history = new JsonArray();
        for (int i = games.size() - 1; i >= 0; i--) {
            long[] g = games.get(i);
            byRole.computeIfAbsent(g[0], k -> new ArrayList<long[]>()).add(g);
            JsonObject h = new JsonObject();
            h.addProperty("ctime", String.valueOf(g[2]));
            h.addProperty("role", g[0]);
            h.addProperty("result", g[1]);
            history.add(h);
        }
        JsonArray roles = new JsonArray();
        for (Map.Entry<Long, List<long[]>> e : byRole.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("role", e.getKey());
            r.addProperty("play_count", e.getValue().size());
            r.addProperty("win_rate", rate(e.getValue(), 1));
            roles.add(r);
        }
        JsonObject data = new JsonObject();
        data.addProperty("jid", jid);
        data.addProperty("game_id", String.valueOf(type));
        data.addProperty("play_count", String.valueOf(games.size()));
        data.addProperty("win_rate", rate(games, 1));
        data.addProperty("escape_rate", rate(games, 2));
        data.add("role_data", roles);
        data.add("history_data", history);
        JsonObject payload = new JsonObject();
        payload.add("game_data", data);
        return server.ok(payload);
    }

    /** The share of games with this result, as "50%"; "0%" with none. */
    private static String rate(List<long[]> games, int result) {
        int n = 0;
        for (long[] g : games) {
            n += g[1] == result ? 1 : 0;
        }
        return (games.isEmpty() ? 0 : n * 100 / games.size()) + "%";
    }

    private LocalServer.Reply rank(LocalServer.Call call) {
        JsonArray list = new JsonArray();
        list.add(rankEntry("送花榜", "web/happy/rank/flower", Accounts.ROSES));
        list.add(rankEntry("富豪榜", "web/happy/rank/rich", Accounts.GOLD));
        JsonObject payload = new JsonObject();
        payload.add("rank_list", list);
        return server.ok(payload);
    }

    private JsonObject rankEntry(String name, String path, int kind) {
        JsonObject r = new JsonObject();
        r.addProperty("rank_name", name);
        r.addProperty("title", name);
        r.addProperty("rank_url", server.getBaseUrl() + path);
        r.addProperty("background", server.getBaseUrl() + path + ".png");
        String top = null;
        for (String jid : accounts.jids()) {
            if (top == null || accounts.getBalance(jid, kind) > accounts.getBalance(top, kind)) {
                top = jid;
            }
        }
        if (top != null) {
            JsonObject info = accounts.userInfo(top);
            r.addProperty("jid", top);
            r.add("nickname", info.get("nickname"));
            r.add("avatar", info.get("avatar"));
        }
        return r;
    }

    /** Every other user, the richest in gold first. */
    private LocalServer.Reply hotUsers(LocalServer.Call call) {
        List<String> jids = accounts.jids();
        jids.remove(call.jid);
        jids.sort(Comparator.comparingInt((String j) -> -accounts.getBalance(j, Accounts.GOLD)));
        JsonArray infos = new JsonArray();
        for (String jid : jids) {
            infos.add(accounts.userInfo(jid));
        }
        return listPayload("infos", infos);
    }

    /** The rooms, the fullest first. */
    private synchronized LocalServer.Reply hotRooms(LocalServer.Call call) {
        List<Room> list = new ArrayList<Room>(rooms.values());
        list.sort(Comparator.comparingInt((Room r) -> -r.members.size()));
        return roomList(list, null, call.jid);
    }

    /** Rooms with a position within 50 km, nearest first. */
    private LocalServer.Reply nearbyRooms(LocalServer.Call call) throws LocalServer.ApiError {
        double lat = number(call.query("lat"), "lat");
        double lng = number(call.query("lng"), "lng");
        synchronized (this) {
            List<Room> list = new ArrayList<Room>();
            for (Room r : rooms.values()) {
                if (r.lat != null && distance(lat, lng, r.lat, r.lng) <= 50000) {
                    list.add(r);
                }
            }
            list.sort(Comparator.comparingDouble((Room r) -> distance(lat, lng, r.lat, r.lng)));
            return roomList(list, new double[] {lat, lng}, call.jid);
        }
    }

    private synchronized LocalServer.Reply broadcastList(LocalServer.Call call) throws LocalServer.ApiError {
        int position = call.query("position") == null ? 0 : (int) number(call.query("position"), "position");
        int limit = call.query("limit") == null ? 10 : (int) number(call.query("limit"), "limit");
        List<JsonObject> shown = new ArrayList<JsonObject>();
        for (JsonObject b : broadcasts) {
            if (!b.get("jid").getAsString().equals(call.query("nojid"))) {
                shown.add(b);
            }
        }
        JsonArray infos = new JsonArray();
        for (int i = position; i < shown.size() && i < position + limit; i++) {
            JsonObject b = shown.get(i).deepCopy();
            b.add("user_info", accounts.userInfo(b.get("jid").getAsString()));
            infos.add(b);
        }
        JsonObject list = new JsonObject();
        list.add("infos", infos);
        list.addProperty("totalcount", String.valueOf(shown.size()));
        JsonObject payload = new JsonObject();
        payload.add("info_list", list);
        return server.ok(payload);
    }

    private synchronized LocalServer.Reply followers(LocalServer.Call call) throws LocalServer.ApiError {
        Room room = room(call.query("roomid"));
        int offset = call.query("offset") == null ? 0 : (int) number(call.query("offset"), "offset");
        int limit = call.query("limit") == null ? 20 : (int) number(call.query("limit"), "limit");
        List<String> all = new ArrayList<String>(room.followers);
        JsonArray fans = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            JsonObject fan = new JsonObject();
            fan.addProperty("room_id", room.id);
            fan.addProperty("jid", all.get(i));
            fan.add("userinfo", accounts.userInfo(all.get(i)));
            fans.add(fan);
        }
        JsonObject list = new JsonObject();
        list.addProperty("totalcount", all.size());
        list.add("list", fans);
        JsonObject payload = new JsonObject();
        payload.add("followers_list", list);
        return server.ok(payload);
    }

    private LocalServer.Reply follow(LocalServer.Call call, boolean on) throws LocalServer.ApiError {
        String id = Accounts.str(call.json(), "roomid");
        synchronized (this) {
            Room room = room(id);
            if (on) {
                room.followers.add(call.jid);
            } else {
                room.followers.remove(call.jid);
            }
        }
        return server.ok();
    }

    /** The owner changes pwd, enter_priv, declaration. */
    private LocalServer.Reply update(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            Room room = room(Accounts.str(body, "room_id"));
            if (!room.owner.equals(call.jid)) {
                throw new LocalServer.ApiError(40301, "only the owner changes the room");
            }
            String priv = Accounts.str(body, "enter_priv");
            String pwd = Accounts.str(body, "pwd");
            if (priv != null) {
                if (!priv.equals("0") && !priv.equals("1")) {
                    throw new LocalServer.ApiError(40001, "enter_priv must be 0 or 1");
                }
                if (priv.equals("1") && (pwd == null || pwd.isEmpty()) && room.pwd.isEmpty()) {
                    throw new LocalServer.ApiError(40001, "a password is required");
                }
                room.enterPriv = Integer.parseInt(priv);
            }
            if (pwd != null) {
                room.pwd = pwd;
            }
            if (body.has("declaration")) {
                room.declaration = Accounts.str(body, "declaration");
            }
        }
        return server.ok();
    }

    /** What kicking to_jid out of a room costs the caller in gold ("need"); nothing is spent here. */
    private LocalServer.Reply kickCost(LocalServer.Call call) throws LocalServer.ApiError {
        String target = Accounts.required(Accounts.str(call.json(), "to_jid"), "to_jid");
        if (!accounts.exists(target)) {
            throw new LocalServer.ApiError(40402, "no such user");
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("spend", 0);
        payload.addProperty("need", kickCost(target));
        return server.ok(payload);
    }

    /** 100 up to level 10, 10 more a level above it; times 1.5, 3 or 10 by the target's VIP level, then at least 200. */
    int kickCost(String target) {
        int level = accounts.userInfo(target).get("level").getAsInt();
        int base = level <= 10 ? 100 : 100 + (level - 10) * 10;
        int vip = accounts.getVip(target);
        return vip <= 0 ? base : Math.max(200, (int) (base * (vip == 1 ? 1.5f : vip == 2 ? 3 : 10)));
    }

    /** Rooms by number, unknown numbers left out. */
    private LocalServer.Reply infos(LocalServer.Call call) throws LocalServer.ApiError {
        JsonArray ids = call.jsonArray();
        synchronized (this) {
            List<Room> list = new ArrayList<Room>();
            for (JsonElement e : ids) {
                Room r = findRoom(e.getAsString());
                if (r != null) {
                    list.add(r);
                }
            }
            return roomList(list, null, call.jid);
        }
    }

    private synchronized LocalServer.Reply followedRooms(LocalServer.Call call) {
        List<Room> list = new ArrayList<Room>();
        for (Room r : rooms.values()) {
            if (r.followers.contains(call.jid)) {
                list.add(r);
            }
        }
        return roomList(list, null, call.jid);
    }

    /** The rooms jid entered, latest first, each visit holding its room under "roominfo". */
    private synchronized LocalServer.Reply visitedRooms(LocalServer.Call call) {
        JsonArray infos = new JsonArray();
        for (Long id : visits.getOrDefault(call.jid, new LinkedList<Long>())) {
            JsonObject visit = new JsonObject();
            visit.addProperty("room_id", id);
            visit.add("roominfo", roomInfo(rooms.get(id), null, call.jid));
            infos.add(visit);
        }
        JsonObject roomList = new JsonObject();
        roomList.add("infos", infos);
        roomList.addProperty("totalcount", String.valueOf(infos.size()));
        JsonObject payload = new JsonObject();
        payload.add("room_list", roomList);
        return server.ok(payload);
    }

    private synchronized LocalServer.Reply gameList(LocalServer.Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject g : games.values()) {
            JsonObject game = g.deepCopy();
            game.addProperty("resource_url", server.getBaseUrl() + "api/happy/game/res/" + g.get("game_id").getAsString());
            int online = 0;
            for (Room r : rooms.values()) {
                online += r.gameId.equals(g.get("game_id").getAsString()) ? r.members.size() : 0;
            }
            game.addProperty("online_players", online);
            list.add(game);
        }
        JsonObject gameList = new JsonObject();
        gameList.addProperty("totalcount", list.size());
        gameList.add("list", list);
        JsonObject payload = new JsonObject();
        payload.add("game_list", gameList);
        return server.ok(payload);
    }

    private synchronized LocalServer.Reply gameMain(LocalServer.Call call) {
        JsonObject payload = new JsonObject();
        for (Room r : rooms.values()) {
            if (r.owner.equals(call.jid)) {
                payload.add("room_info", roomInfo(r, null, call.jid));
            }
        }
        payload.add("rank_list", ((JsonObject) gsonTree(rank(call))).get("rank_list"));
        payload.add("user_info", accounts.userInfo(call.jid));
        return server.ok(payload);
    }

    private static JsonElement gsonTree(LocalServer.Reply reply) {
        return com.google.gson.JsonParser.parseString(new String(reply.body, StandardCharsets.UTF_8));
    }

    /**
     * With roomid: that room and the room server. With gameid: a temporary room of that game with
     * a free seat, made when there is none.
     */
    private LocalServer.Reply gameServer(LocalServer.Call call) throws LocalServer.ApiError {
        Room room;
        synchronized (this) {
            if (call.query("roomid") != null) {
                room = room(call.query("roomid"));
            } else {
                String gameId = Accounts.required(call.query("gameid"), "gameid");
                if (!games.containsKey(gameId)) {
                    throw new LocalServer.ApiError(40404, "no such game");
                }
                room = null;
                for (Room r : rooms.values()) {
                    if (r.type == 0 && r.gameId.equals(gameId) && r.gameStat == 0 && r.members.size() < SEAT_MAX) {
                        room = r;
                    }
                }
                if (room == null) {
                    room = newRoom(gameId);
                }
            }
        }
        int port;
        try {
            port = socketServer().getPort();
        } catch (IOException e) {
            throw new LocalServer.ApiError(50002, "room server down: " + e);
        }
        JsonObject gs = new JsonObject();
        gs.addProperty("server_id", "1");
        gs.addProperty("ip", "127.0.0.1");
        gs.addProperty("port", String.valueOf(port));
        gs.addProperty("support_game_id", room.gameId);
        gs.addProperty("online_status", 1);
        JsonObject payload = new JsonObject();
        synchronized (this) {
            payload.addProperty("isfocus", room.followers.contains(call.jid) ? 1 : 0);
            payload.add("game_server", gs);
            payload.add("room_info", roomInfo(room, null, call.jid));
        }
        return server.ok(payload);
    }

    /** A game's package (the games are not written: a stand-in file). */
    private synchronized LocalServer.Reply gameFiles(LocalServer.Call call) throws LocalServer.ApiError {
        if (!games.containsKey(call.var("id"))) {
            throw new LocalServer.ApiError(40404, "no such game");
        }
        byte[] body = ("game " + call.var("id")).getBytes(StandardCharsets.UTF_8);
        return new LocalServer.Reply(200, "application/octet-stream", body, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Used by the room socket server

    synchronized Room findRoom(String id) {
        try {
            return rooms.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized boolean hasGame(String gameId) {
        return games.containsKey(gameId);
    }

    synchronized int playerMin(String gameId) {
        return games.get(gameId).get("player_min").getAsInt();
    }

    /** jid entered the room: it heads jid's recent rooms. */
    public synchronized void visited(String jid, long roomId) {
        LinkedList<Long> list = visits.computeIfAbsent(jid, k -> new LinkedList<Long>());
        list.remove(roomId);
        list.addFirst(roomId);
    }

    Accounts accounts() {
        return accounts;
    }

    private synchronized RoomSocketServer socketServer() throws IOException {
        if (socketServer == null) {
            socketServer = new RoomSocketServer(this);
            socketServer.start(InetAddress.getByName("127.0.0.1"));
        }
        return socketServer;
    }

    // ---------------------------------------------------------------------------------------------

    private Room newRoom(String gameId) {
        Room room = new Room();
        room.id = nextRoomId++;
        room.gameId = gameId;
        rooms.put(room.id, room);
        return room;
    }

    private Room room(String id) throws LocalServer.ApiError {
        Room r = findRoom(Accounts.required(id, "roomid"));
        if (r == null) {
            throw new LocalServer.ApiError(40405, "no such room");
        }
        return r;
    }

    JsonObject roomInfo(Room r, double[] from, String caller) {
        JsonObject o = new JsonObject();
        o.addProperty("room_id", r.id);
        o.addProperty("game_id", r.gameId);
        o.addProperty("game_name", games.get(r.gameId).get("name").getAsString());
        o.addProperty("name", r.id + "");
        o.addProperty("room_jid", r.owner);
        o.addProperty("type", r.type);
        o.addProperty("seat_open", SEAT_MAX);
        o.addProperty("seat_max", SEAT_MAX);
        o.addProperty("online_total", r.members.size());
        int players = 0;
        for (int[] m : r.members.values()) {
            players += m[0] > 0 ? 1 : 0;
        }
        o.addProperty("online_players", players);
        o.addProperty("follower_count", r.followers.size());
        o.addProperty("isFollow", r.followers.contains(caller));
        o.addProperty("enter_priv", r.enterPriv);
        o.addProperty("pwd", r.pwd);
        o.addProperty("declaration", r.declaration);
        if (r.lat != null) {
            o.addProperty("lat", String.valueOf(r.lat));
            o.addProperty("lng", String.valueOf(r.lng));
            if (from != null) {
                o.addProperty("dis", distance(from[0], from[1], r.lat, r.lng));
            }
        }
        if (!r.owner.isEmpty()) {
            // The room is where its owner plays, so the owner's row carries the room's distance.
            JsonObject owner = accounts.userInfo(r.owner);
            if (owner != null && o.has("dis")) {
                owner.add("dis", o.get("dis"));
            }
            o.add("userinfo", owner);
        }
        return o;
    }

    private LocalServer.Reply roomList(List<Room> list, double[] from, String caller) {
        JsonArray infos = new JsonArray();
        for (Room r : list) {
            infos.add(roomInfo(r, from, caller));
        }
        JsonObject roomList = new JsonObject();
        roomList.add("infos", infos);
        roomList.addProperty("totalcount", String.valueOf(list.size()));
        JsonObject payload = new JsonObject();
        payload.add("room_list", roomList);
        return server.ok(payload);
    }

    private LocalServer.Reply listPayload(String key, JsonArray array) {
        JsonObject payload = new JsonObject();
        payload.add(key, array);
        return server.ok(payload);
    }

    static double number(String value, String name) throws LocalServer.ApiError {
        try {
            return Double.parseDouble(Accounts.required(value, name));
        } catch (NumberFormatException e) {
            throw new LocalServer.ApiError(40001, name + " must be a number");
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180;
        double a = Math.sin((lat2 - lat1) * p / 2) * Math.sin((lat2 - lat1) * p / 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.sin((lng2 - lng1) * p / 2) * Math.sin((lng2 - lng1) * p / 2);
        return Math.round(12742000 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }
}
