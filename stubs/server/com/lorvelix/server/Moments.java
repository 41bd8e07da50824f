package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A replacement of the app's backend for this machine: users' photos (moments). A photo is a
 * stored picture its owner published; others give it flowers (good, the value they send, once each)
 * and comments (counted here; the text goes to the owner as an IM message). A user's photos are
 * listed in the user's detail as moment_list, in the shape of the app's Moment.
 */
public class Moments {

    private final LocalServer server;
    private final Map<String, List<Moment>> byOwner = new LinkedHashMap<String, List<Moment>>();
    private long nextId = 1;

    Moments(LocalServer server) {
        this.server = server;
    }

    static class Moment {
        String id;
        String jid;
        String res;
        String thumbnail;
        long ctime;
        int goodNum;
        int commentNum;
        final Set<String> goodBy = new HashSet<String>();
    }

    void register() {
        server.route("PUT", "api/members/moment/publish", false, this::publish);
        server.route("PUT", "api/members/moment/delete/{jid}/{id}", false, this::delete);
        server.route("POST", "api/members/moment/comment/{jid}/{id}", false, this::comment);
        server.route("POST", "api/members/moment/good/{jid}/{id}", false, this::good);
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    /** The caller publishes a picture already in storage. */
    private LocalServer.Reply publish(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String res = Accounts.required(Accounts.str(body, "res"), "res");
        if (server.getStorage().find(res) == null) {
            throw new LocalServer.ApiError(40401, "no such picture: " + res);
        }
        String thumbnail = Accounts.str(body, "thumbnail");
        JsonObject payload = new JsonObject();
        synchronized (this) {
            Moment m = add(call.jid, res, thumbnail == null ? res : thumbnail);
            payload.add("moment", json(m, call.jid));
        }
        return server.ok(payload);
    }

    /** Only the owner deletes a photo. */
    private LocalServer.Reply delete(LocalServer.Call call) throws LocalServer.ApiError {
        synchronized (this) {
            Moment m = find(call.var("jid"), call.var("id"));
            if (!m.jid.equals(call.jid)) {
                throw new LocalServer.ApiError(40301, "not your photo");
            }
            byOwner.get(m.jid).remove(m);
        }
        return server.ok();
    }

    private LocalServer.Reply comment(LocalServer.Call call) throws LocalServer.ApiError {
        synchronized (this) {
            find(call.var("jid"), call.var("id")).commentNum++;
        }
        return server.ok();
    }

    /** A flower for someone else's photo, once per user; val (at least 1) is added to its count. */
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
        synchronized (this) {
            Moment m = find(call.var("jid"), call.var("id"));
            if (m.jid.equals(call.jid)) {
                throw new LocalServer.ApiError(40301, "own photo");
            }
            if (!m.goodBy.add(call.jid)) {
                throw new LocalServer.ApiError(40321, "already sent");
            }
            m.goodNum += val;
        }
        return server.ok();
    }

    // ---------------------------------------------------------------------------------------------
    // For the user detail, tests and other parts of the server

    /** jid's photos, newest first, as the app's Moment list seen by viewer. */
    synchronized JsonArray listJson(String jid, String viewer) {
        JsonArray list = new JsonArray();
        List<Moment> mine = byOwner.get(jid);
        if (mine != null) {
            for (int i = mine.size() - 1; i >= 0; i--) {
                list.add(json(mine.get(i), viewer));
            }
        }
        return list;
    }

    /** Publishes a stored picture as jid's photo on the server object; returns its id. */
    public synchronized String publish(String jid, String res) {
        return add(jid, res, res).id;
    }

    /** A photo's good_num or comment_num; -1 for an unknown photo. */
    public synchronized int count(String jid, String id, String key) {
        for (Moment m : byOwner.getOrDefault(jid, new ArrayList<Moment>())) {
            if (m.id.equals(id)) {
                return "good_num".equals(key) ? m.goodNum : "comment_num".equals(key) ? m.commentNum : -1;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private Moment add(String jid, String res, String thumbnail) {
        Moment m = new Moment();
        m.id = String.valueOf(nextId++);
        m.jid = jid;
        m.res = res;
        m.thumbnail = thumbnail;
        m.ctime = System.currentTimeMillis() / 1000;
        byOwner.computeIfAbsent(jid, k -> new ArrayList<Moment>()).add(m);
        return m;
    }

    private Moment find(String jid, String id) throws LocalServer.ApiError {
        for (Moment m : byOwner.getOrDefault(jid, new ArrayList<Moment>())) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new LocalServer.ApiError(40401, "no such photo");
    }

    private static JsonObject json(Moment m, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("moment_id", m.id);
        o.addProperty("jid", m.jid);
        o.addProperty("type", 0);
        o.addProperty("res", m.res);
        o.addProperty("thumbnail", m.thumbnail);
        o.addProperty("ctime", String.valueOf(m.ctime));
        o.addProperty("good_num", m.goodNum);
        o.addProperty("comment_num", m.commentNum);
        o.addProperty("view_num", 0);
        o.addProperty("audit_stat", 0);
        o.addProperty("do_good", m.goodBy.contains(viewer) ? 1 : 0);
        return o;
    }
}
