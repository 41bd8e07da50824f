package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A replacement of the app's backend for this machine: what others do with a user's photos
 * (moments). The photos are kept in the owner's profile as moment_list, so the user detail lists
 * them; publishing and deleting belong with the owner's own photo wall. Others give a photo a
 * flower (good: the value they send, once each) and comments (counted here; the text goes to the
 * owner as an IM message). A user's feed lists the photos of the user's friends.
 */
public class Moments {

    private final LocalServer server;
    /** owner jid + "/" + moment id + "/" + giver jid of every flower given. */
    private final Set<String> goods = new HashSet<String>();

    Moments(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "api/members/moment/comment/{jid}/{id}", false, this::comment);
        server.route("POST", "api/members/moment/good/{jid}/{id}", false, this::good);
        server.route("GET", "api/members/friends/momentlist", false, this::friendMoments);
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    private LocalServer.Reply comment(LocalServer.Call call) throws LocalServer.ApiError {
        Accounts accounts = server.getAccounts();
        synchronized (accounts) {
            add(find(call.var("jid"), call.var("id")), "comment_num", 1);
        }
        return server.ok();
    }

    /** A flower for someone else's photo, once per user; val (at least 1) is added to its good_num. */
    private LocalServer.Reply good(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        int val;
        try {
            val = body.get("val").getAsInt();
        } catch (RuntimeException e) {
            throw new LocalServer.ApiError(40001, "val must be a number");
        }
        if (val < 1) {
            throw new LocalServer.ApiError(40001, "val must be at least 1");
        }
        Accounts accounts = server.getAccounts();
        synchronized (accounts) {
            JsonObject m = find(call.var("jid"), call.var("id"));
            if (call.var("jid").equals(call.jid)) {
                throw new LocalServer.ApiError(40302, "own photo");
            }
            if (!goods.add(call.var("jid") + "/" + call.var("id") + "/" + call.jid)) {
                throw new LocalServer.ApiError(40311, "flower already given");
            }
            add(m, "good_num", val);
        }
        return server.ok();
    }

    /**
     * The photos of the caller's friends, newest first, each with its owner's info (userinfo) and
     * whether the caller gave it a flower (do_good); ctime as the feed reads it (yyyy-MM-dd HH:mm:ss).
     */
    private LocalServer.Reply friendMoments(LocalServer.Call call) {
        Accounts accounts = server.getAccounts();
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (accounts) {
            for (String jid : accounts.jids()) {
                if (server.getFriends().areFriends(call.jid, jid) && accounts.profile(jid).has("moment_list")) {
                    JsonObject info = accounts.userInfo(jid);
                    info.remove("moment_list");
                    for (JsonElement e : accounts.profile(jid).getAsJsonArray("moment_list")) {
                        JsonObject m = e.getAsJsonObject().deepCopy();
                        m.add("userinfo", info);
                        m.addProperty("do_good", goods.contains(jid + "/" + Accounts.str(m, "moment_id") + "/" + call.jid) ? 1 : 0);
                        found.add(m);
                    }
                }
            }
        }
        found.sort(Comparator.comparingLong((JsonObject m) -> Long.parseLong(Accounts.str(m, "ctime"))).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject m : found) {
            m.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(Accounts.str(m, "ctime")) * 1000)));
            list.add(m);
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests

    /** Puts a stored picture on jid's photo wall on the server object; returns the photo's id. */
    public String publish(String jid, String res) {
        Accounts accounts = server.getAccounts();
        synchronized (accounts) {
            JsonArray list = list(jid);
            long id = 1;
            for (JsonElement e : list) {
                id = Math.max(id, Long.parseLong(Accounts.str(e.getAsJsonObject(), "moment_id")) + 1);
            }
            JsonObject m = new JsonObject();
            m.addProperty("jid", jid);
            m.addProperty("moment_id", String.valueOf(id));
            m.addProperty("type", 0);
            m.addProperty("res", res);
            m.addProperty("thumbnail", res);
            m.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
            list.add(m);
            return String.valueOf(id);
        }
    }

    /** A photo's good_num or comment_num; -1 for an unknown photo. */
    public int count(String jid, String id, String key) {
        Accounts accounts = server.getAccounts();
        synchronized (accounts) {
            try {
                JsonElement n = find(jid, id).get(key);
                return n == null ? 0 : n.getAsInt();
            } catch (LocalServer.ApiError e) {
                return -1;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers (under the lock of Accounts)

    private JsonArray list(String jid) {
        JsonObject profile = server.getAccounts().profile(jid);
        if (profile == null) {
            throw new IllegalArgumentException("no such user: " + jid);
        }
        if (!profile.has("moment_list")) {
            profile.add("moment_list", new JsonArray());
        }
        return profile.getAsJsonArray("moment_list");
    }

    private JsonObject find(String jid, String id) throws LocalServer.ApiError {
        JsonObject profile = server.getAccounts().profile(jid);
        if (profile != null && profile.has("moment_list")) {
            for (JsonElement e : profile.getAsJsonArray("moment_list")) {
                if (id.equals(Accounts.str(e.getAsJsonObject(), "moment_id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new LocalServer.ApiError(40402, "no such photo");
    }

    private static void add(JsonObject m, String key, int n) {
        m.addProperty(key, (m.has(key) ? m.get(key).getAsInt() : 0) + n);
    }
}
