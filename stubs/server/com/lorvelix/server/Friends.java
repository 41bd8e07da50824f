package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A replacement of the app's backend for this machine: relations between users. Friends (mutual,
 * each side with its own alias and notify switch; adding costs the target's price in roses, which
 * go to the target), the blacklist, reports, a user's photo wall (moments), nearby people (by the
 * last position each user was seen at) and newcomers. Replies have the shapes of the app's
 * FriendListResult, AddFriendResult, BlackListResult, MomentResult and UserInfoListResult.
 * All state is guarded by the Accounts object, which it reads from.
 */
public class Friends {

    /** Distance in km within which users count as nearby. */
    private static final double NEARBY_KM = 10;

    private final LocalServer server;
    private final Accounts accounts;
    /** jid → (friend jid → that side's settings: nickname (alias), receive_nofity). */
    private final Map<String, Map<String, JsonObject>> friends = new HashMap<String, Map<String, JsonObject>>();
    private final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();
    /** jid → {lat, lng}. */
    private final Map<String, double[]> positions = new LinkedHashMap<String, double[]>();
    private long nextMomentId = 1;

    Friends(LocalServer server) {
        this.server = server;
        this.accounts = server.getAccounts();
    }

    void register() {
        server.route("GET", "api/members/friends/list", false, this::friendList);
        server.route("POST", "api/members/friends/add", false, this::addFriend);
        server.route("POST", "api/members/friends/cancel", false, this::cancelFriends);
        server.route("POST", "api/members/friends/update", false, this::updateFriend);
        server.route("POST", "api/members/blacklist/add", false, this::addBlacklist);
        server.route("POST", "api/members/blacklist/cancel", false, this::cancelBlacklist);
        server.route("GET", "api/members/blacklist/list", false, this::blacklist);
        server.route("POST", "api/members/report/add", false, this::report);
        server.route("PUT", "api/members/moment/publish", false, this::publishMoment);
        server.route("PUT", "api/members/moment/delete/{jid}/{id}", false, this::deleteMoment);
        server.route("GET", "api/members/user/nearby/list", false, this::nearby);
        server.route("GET", "api/members/user/newlist", false, this::newcomers);
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    private LocalServer.Reply friendList(LocalServer.Call call) {
        int offset = intOr(call.query("offset"), 0);
        int limit = intOr(call.query("limit"), 100);
        JsonArray list = new JsonArray();
        JsonArray jids = new JsonArray();
        int count;
        synchronized (accounts) {
            List<Map.Entry<String, JsonObject>> all = new ArrayList<Map.Entry<String, JsonObject>>(friendsOf(call.jid).entrySet());
            count = all.size();
            for (int i = Math.max(0, offset); i < Math.min(count, offset + limit); i++) {
                JsonObject friend = all.get(i).getValue().deepCopy();
                friend.addProperty("jid", call.jid);
                friend.addProperty("fjid", all.get(i).getKey());
                JsonObject info = accounts.userInfo(all.get(i).getKey());
                addRelation(call.jid, info);
                friend.add("user_info", info);
                list.add(friend);
                jids.add(all.get(i).getKey());
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("friends", list);
        payload.addProperty("friend_count", count);
        payload.add("friend_jids", jids);
        return server.ok(payload);
    }

    private LocalServer.Reply addFriend(LocalServer.Call call) throws LocalServer.ApiError {
        String fjid = Accounts.required(Accounts.str(call.json(), "fjid"), "fjid");
        synchronized (accounts) {
            if (fjid.equals(call.jid) || !accounts.exists(fjid)) {
                throw new LocalServer.ApiError(40402, "no such user");
            }
            if (friendsOf(call.jid).containsKey(fjid)) {
                throw new LocalServer.ApiError(40001, "already friends");
            }
            if (blacklistOf(fjid).contains(call.jid)) {
                throw new LocalServer.ApiError(40301, "对方已将你拉黑");
            }
            JsonElement price = accounts.profile(fjid).get("value");
            int spend = price == null ? 0 : price.getAsInt();
            accounts.spend(call.jid, Accounts.ROSES, spend);
            accounts.earn(fjid, Accounts.ROSES, spend);
            friendsOf(call.jid).put(fjid, side());
            friendsOf(fjid).put(call.jid, side());
            JsonObject payload = new JsonObject();
            payload.addProperty("spend", spend);
            payload.addProperty("flowers", accounts.getBalance(call.jid, Accounts.ROSES));
            return server.ok(payload);
        }
    }

    private LocalServer.Reply cancelFriends(LocalServer.Call call) throws LocalServer.ApiError {
        JsonArray jids = call.jsonArray();
        synchronized (accounts) {
            for (JsonElement e : jids) {
                friendsOf(call.jid).remove(e.getAsString());
                friendsOf(e.getAsString()).remove(call.jid);
            }
        }
        return server.ok();
    }

    private LocalServer.Reply updateFriend(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String fjid = Accounts.required(Accounts.str(body, "fjid"), "fjid");
        synchronized (accounts) {
            JsonObject side = friendsOf(call.jid).get(fjid);
            if (side == null) {
                throw new LocalServer.ApiError(40402, "not a friend");
            }
            if (body.has("nickname")) {
                side.addProperty("nickname", Accounts.str(body, "nickname"));
            }
            if (body.has("recevie_notify")) {
                side.addProperty("receive_nofity", intOr(Accounts.str(body, "recevie_notify"), 1));
            }
        }
        return server.ok();
    }

    private LocalServer.Reply addBlacklist(LocalServer.Call call) throws LocalServer.ApiError {
        JsonArray jids = call.jsonArray();
        synchronized (accounts) {
            for (JsonElement e : jids) {
                if (!accounts.exists(e.getAsString())) {
                    throw new LocalServer.ApiError(40402, "no such user");
                }
                blacklistOf(call.jid).add(e.getAsString());
            }
        }
        return server.ok();
    }

    private LocalServer.Reply cancelBlacklist(LocalServer.Call call) throws LocalServer.ApiError {
        JsonArray jids = call.jsonArray();
        synchronized (accounts) {
            for (JsonElement e : jids) {
                blacklistOf(call.jid).remove(e.getAsString());
            }
        }
        return server.ok();
    }

    private LocalServer.Reply blacklist(LocalServer.Call call) {
        JsonArray jids = new JsonArray();
        JsonArray users = new JsonArray();
        synchronized (accounts) {
            for (String jid : blacklistOf(call.jid)) {
                jids.add(jid);
                JsonObject info = accounts.userInfo(jid);
                addRelation(call.jid, info);
                users.add(info);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("blacklist_jids", jids);
        payload.add("blacklists", users);
        return server.ok(payload);
    }

    private LocalServer.Reply report(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        Accounts.required(Accounts.str(body, "jid"), "jid");
        body.addProperty("fromjid", call.jid);
        synchronized (accounts) {
            reports.add(body);
        }
        return server.ok();
    }

    private LocalServer.Reply publishMoment(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String res = Accounts.required(Accounts.str(body, "res"), "res");
        JsonObject payload = new JsonObject();
        payload.add("info", publish(call.jid, res, Accounts.str(body, "thumbnail")));
        return server.ok(payload);
    }

    private LocalServer.Reply deleteMoment(LocalServer.Call call) throws LocalServer.ApiError {
        if (!call.jid.equals(call.var("jid"))) {
            throw new LocalServer.ApiError(40301, "not your moment");
        }
        synchronized (accounts) {
            JsonArray list = moments(call.jid);
            for (int i = 0; i < list.size(); i++) {
                if (call.var("id").equals(Accounts.str(list.get(i).getAsJsonObject(), "moment_id"))) {
                    list.remove(i);
                    return server.ok();
                }
            }
        }
        throw new LocalServer.ApiError(40402, "no such moment");
    }

    private LocalServer.Reply nearby(LocalServer.Call call) throws LocalServer.ApiError {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(Accounts.required(call.query("lat"), "lat"));
            lng = Double.parseDouble(Accounts.required(call.query("lng"), "lng"));
        } catch (NumberFormatException e) {
            throw new LocalServer.ApiError(40001, "lat and lng must be numbers");
        }
        JsonArray infos = new JsonArray();
        synchronized (accounts) {
            positions.put(call.jid, new double[]{lat, lng});
            for (Map.Entry<String, double[]> p : positions.entrySet()) {
                JsonElement privacy = accounts.profile(p.getKey()).get("privacy");
                double km = distanceKm(lat, lng, p.getValue()[0], p.getValue()[1]);
                if (!p.getKey().equals(call.jid) && km <= NEARBY_KM && (privacy == null || (privacy.getAsInt() & 1) == 0)) {
                    JsonObject info = accounts.userInfo(p.getKey());
                    addRelation(call.jid, info);
                    info.addProperty("dis", km * 1000);
                    infos.add(info);
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("infos", infos);
        return server.ok(payload);
    }

    private LocalServer.Reply newcomers(LocalServer.Call call) {
        JsonArray infos = new JsonArray();
        synchronized (accounts) {
            List<String> all = accounts.jids();
            for (int i = all.size() - 1; i >= 0 && infos.size() < 50; i--) {
                if (!all.get(i).equals(call.jid)) {
                    JsonObject info = accounts.userInfo(all.get(i));
                    addRelation(call.jid, info);
                    infos.add(info);
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("infos", infos);
        return server.ok(payload);
    }

    // ---------------------------------------------------------------------------------------------
    // State for the server's owner (tests) and the other parts of the server

    /** Adds what the viewer's relations say about the user in info: is_friend, is_blacklist, alias, receive_notify. */
    void addRelation(String viewer, JsonObject info) {
        synchronized (accounts) {
            String jid = Accounts.str(info, "jid");
            JsonObject side = viewer == null ? null : friendsOf(viewer).get(jid);
            info.addProperty("is_friend", side == null ? 0 : 1);
            info.addProperty("is_blacklist", viewer != null && blacklistOf(viewer).contains(jid) ? 1 : 0);
            if (side != null) {
                info.addProperty("alias", Accounts.str(side, "nickname"));
                info.addProperty("receive_notify", side.get("receive_nofity").getAsInt());
            }
        }
    }

    /** Adds a picture to a user's photo wall, as the user's publish call does; returns the moment. */
    public JsonObject publish(String jid, String res, String thumbnail) {
        JsonObject moment = new JsonObject();
        synchronized (accounts) {
            moment.addProperty("jid", jid);
            moment.addProperty("moment_id", String.valueOf(nextMomentId++));
            moment.addProperty("type", 0);
            moment.addProperty("res", res);
            moment.addProperty("thumbnail", thumbnail);
            moment.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
            moments(jid).add(moment);
        }
        return moment.deepCopy();
    }

    public boolean areFriends(String a, String b) {
        synchronized (accounts) {
            return friendsOf(a).containsKey(b);
        }
    }

    /** Makes two users friends, as an accepted request would. */
    public void makeFriends(String a, String b) {
        synchronized (accounts) {
            friendsOf(a).put(b, side());
            friendsOf(b).put(a, side());
        }
    }

    /** The alias and notify switch a user keeps for a friend ({nickname, receive_nofity}), or null. */
    public JsonObject getFriendSide(String jid, String fjid) {
        synchronized (accounts) {
            JsonObject side = friendsOf(jid).get(fjid);
            return side == null ? null : side.deepCopy();
        }
    }

    public Set<String> getBlacklist(String jid) {
        synchronized (accounts) {
            return new LinkedHashSet<String>(blacklistOf(jid));
        }
    }

    /** Reports received, oldest first: {jid, fromjid, resid, source, type, content}. */
    public List<JsonObject> getReports() {
        synchronized (accounts) {
            return new ArrayList<JsonObject>(reports);
        }
    }

    /** The res of each of the user's moments, oldest first. */
    public List<String> getMomentRes(String jid) {
        List<String> res = new ArrayList<String>();
        synchronized (accounts) {
            for (JsonElement e : moments(jid)) {
                res.add(Accounts.str(e.getAsJsonObject(), "res"));
            }
        }
        return res;
    }

    /** The last position a user's device reported (as it does when it lists nearby people). */
    public void setPosition(String jid, double lat, double lng) {
        synchronized (accounts) {
            positions.put(jid, new double[]{lat, lng});
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private Map<String, JsonObject> friendsOf(String jid) {
        return friends.computeIfAbsent(jid, k -> new LinkedHashMap<String, JsonObject>());
    }

    private Set<String> blacklistOf(String jid) {
        return blacklists.computeIfAbsent(jid, k -> new LinkedHashSet<String>());
    }

    private JsonArray moments(String jid) {
        JsonObject profile = accounts.profile(jid);
        if (!profile.has("moment_list")) {
            profile.add("moment_list", new JsonArray());
        }
        return profile.getAsJsonArray("moment_list");
    }

    private static JsonObject side() {
        JsonObject side = new JsonObject();
        side.addProperty("receive_nofity", 1);
        return side;
    }

    private static int intOr(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
