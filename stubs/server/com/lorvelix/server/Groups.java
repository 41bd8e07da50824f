package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A replacement of the app's backend for this machine: groups (chat groups and circles). A group
 * has an owner, a name, a cover, a type and its members; each member has a nickname in the group,
 * a notify switch, a top flag and admin privileges (bit 1 invite, bit 2 remove). Every change of
 * membership is passed to the IM socket, whose group delivery checks it. Replies have the shapes of
 * the app's GroupListResult, GroupResult, GroupAddResult and GroupMemberListResult.
 */
public class Groups {

    public static final int MAX_MEMBERS = 50;
    static final int PRIV_INVITE = 1;
    static final int PRIV_REMOVE = 2;

    private final LocalServer server;
    private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    private long nextId = 1000;

    Groups(LocalServer server) {
        this.server = server;
    }

    static class Member {
        String jid;
        String nickname;
        int receiveNotify = 1;
        int top;
        int adminPriv;
    }

    static class Group {
        long id;
        String owner;
        String name;
        String cover;
        int type;
        int state;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
    }

    void register() {
        server.route("GET", "api/members/group/list", false, this::list);
        server.route("POST", "api/members/group/add", false, this::add);
        server.route("GET", "api/members/group/info", false, this::info);
        server.route("POST", "api/members/group/update", false, this::update);
        server.route("GET", "api/members/group/memberlist", false, this::memberList);
        server.route("POST", "api/members/group/memberadd", false, this::memberAdd);
        server.route("POST", "api/members/group/memberdelete", false, this::memberDelete);
        server.route("POST", "api/members/group/memberquit", false, this::memberQuit);
        server.route("POST", "api/members/group/setpriv", false, this::setPriv);
        server.route("GET", "api/members/group/candidatelist", false, this::candidates);
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    private LocalServer.Reply list(LocalServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (Group g : groups.values()) {
                if (g.members.containsKey(call.jid)) {
                    list.add(groupJson(g, call.jid));
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    /** The caller creates a group and owns it; the members named join it, unknown jids are reported back. */
    private LocalServer.Reply add(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String name = Accounts.required(trim(Accounts.str(body, "name")), "name");
        JsonArray good = new JsonArray();
        JsonArray bad = new JsonArray();
        Group g;
        synchronized (this) {
            g = new Group();
            g.id = nextId++;
            g.owner = call.jid;
            g.name = name;
            g.cover = Accounts.str(body, "cover");
            g.type = body.has("type") ? body.get("type").getAsInt() : 0;
            join(g, call.jid);
            for (String jid : jids(body)) {
                JsonObject simple = new JsonObject();
                simple.addProperty("jid", jid);
                JsonObject info = server.getAccounts().userInfo(jid);
                if (info != null && g.members.size() < MAX_MEMBERS) {
                    join(g, jid);
                    simple.addProperty("name", Accounts.str(info, "nickname"));
                    good.add(simple);
                } else if (!jid.equals(call.jid)) {
                    bad.add(simple);
                }
            }
            groups.put(g.id, g);
        }
        JsonObject payload = new JsonObject();
        synchronized (this) {
            payload.add("info", groupJson(g, call.jid));
        }
        payload.add("member_list", good);
        payload.add("bad_member_list", bad);
        return server.ok(payload);
    }

    private LocalServer.Reply info(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject payload = new JsonObject();
        synchronized (this) {
            payload.add("info", groupJson(find(call.query("group_id")), call.jid));
        }
        return server.ok(payload);
    }

    /**
     * A member's own settings (nickname, receive_notify, top) for any member; the group's name and
     * cover only for the owner. Keys left out stay as they are.
     */
    private LocalServer.Reply update(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            Group g = find(Accounts.str(body, "group_id"));
            Member me = member(g, call.jid);
            String name = trim(Accounts.str(body, "name"));
            String cover = Accounts.str(body, "cover");
            if ((name != null && !name.equals(g.name)) || (cover != null && !cover.equals(g.cover))) {
                if (!g.owner.equals(call.jid)) {
                    throw new LocalServer.ApiError(40302, "only the owner edits the group");
                }
                if (name != null) {
                    Accounts.required(name, "name");
                    g.name = name;
                }
                if (cover != null) {
                    g.cover = cover;
                }
            }
            if (body.has("nickname") && !body.get("nickname").isJsonNull()) {
                me.nickname = body.get("nickname").getAsString();
            }
            if (body.has("receive_notify")) {
                me.receiveNotify = intOf(body, "receive_notify");
            }
            if (body.has("top")) {
                me.top = intOf(body, "top");
            }
        }
        return server.ok();
    }

    private LocalServer.Reply memberList(LocalServer.Call call) throws LocalServer.ApiError {
        JsonArray list = new JsonArray();
        synchronized (this) {
            Group g = find(call.query("group_id"));
            member(g, call.jid);
            for (Member m : g.members.values()) {
                list.add(memberJson(g, m));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    /** Any member may add users to a chat group; in a circle only the owner or a member with the invite privilege. */
    private LocalServer.Reply memberAdd(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            Group g = find(Accounts.str(body, "group_id"));
            Member me = member(g, call.jid);
            if (g.type != 0 && !g.owner.equals(call.jid) && (me.adminPriv & PRIV_INVITE) == 0) {
                throw new LocalServer.ApiError(40302, "no invite privilege");
            }
            List<String> add = new ArrayList<String>();
            for (String jid : jids(body)) {
                if (!server.getAccounts().exists(jid)) {
                    throw new LocalServer.ApiError(40401, "no such user: " + jid);
                }
                if (!g.members.containsKey(jid)) {
                    add.add(jid);
                }
            }
            if (add.isEmpty()) {
                throw new LocalServer.ApiError(40001, "member_list is empty");
            }
            if (g.members.size() + add.size() > MAX_MEMBERS) {
                throw new LocalServer.ApiError(40199, "the group is full (" + MAX_MEMBERS + " members)");
            }
            for (String jid : add) {
                join(g, jid);
            }
        }
        return server.ok();
    }

    /** The owner or a member with the remove privilege removes others; nobody removes the owner. */
    private LocalServer.Reply memberDelete(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            Group g = find(Accounts.str(body, "group_id"));
            Member me = member(g, call.jid);
            if (!g.owner.equals(call.jid) && (me.adminPriv & PRIV_REMOVE) == 0) {
                throw new LocalServer.ApiError(40302, "no remove privilege");
            }
            List<String> remove = jids(body);
            if (remove.isEmpty()) {
                throw new LocalServer.ApiError(40001, "member_list is empty");
            }
            if (remove.contains(g.owner)) {
                throw new LocalServer.ApiError(40302, "the owner cannot be removed");
            }
            for (String jid : remove) {
                leave(g, jid);
            }
        }
        return server.ok();
    }

    /** A member leaves; the owner cannot leave the group it owns. */
    private LocalServer.Reply memberQuit(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            Group g = find(Accounts.str(body, "group_id"));
            member(g, call.jid);
            if (g.owner.equals(call.jid)) {
                throw new LocalServer.ApiError(40302, "the owner cannot quit");
            }
            leave(g, call.jid);
        }
        return server.ok();
    }

    /** Only the owner sets a member's privileges. */
    private LocalServer.Reply setPriv(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            Group g = find(Accounts.str(body, "group_id"));
            member(g, call.jid);
            if (!g.owner.equals(call.jid)) {
                throw new LocalServer.ApiError(40302, "only the owner sets privileges");
            }
            Member m = g.members.get(Accounts.required(Accounts.str(body, "jid"), "jid"));
            if (m == null) {
                throw new LocalServer.ApiError(40402, "not a member");
            }
            m.adminPriv = intOf(body, "admin_priv") & (PRIV_INVITE | PRIV_REMOVE);
        }
        return server.ok();
    }

    /** Who the caller may invite: people the caller shares another group with, not yet in this one. */
    private LocalServer.Reply candidates(LocalServer.Call call) throws LocalServer.ApiError {
        JsonArray list = new JsonArray();
        synchronized (this) {
            Group g = find(call.query("group_id"));
            member(g, call.jid);
            Set<String> seen = new LinkedHashSet<String>();
            for (Group other : groups.values()) {
                if (other != g && other.members.containsKey(call.jid)) {
                    for (String jid : other.members.keySet()) {
                        if (!g.members.containsKey(jid) && seen.add(jid)) {
                            JsonObject info = server.getAccounts().userInfo(jid);
                            info.addProperty("group_id", g.id);
                            list.add(info);
                        }
                    }
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests and other parts of the server

    /** A group owned by owner with these members, made on the server object; returns its id. */
    public synchronized long createGroup(String owner, String name, int type, String... members) {
        Group g = new Group();
        g.id = nextId++;
        g.owner = owner;
        g.name = name;
        g.type = type;
        join(g, owner);
        for (String jid : members) {
            join(g, jid);
        }
        groups.put(g.id, g);
        return g.id;
    }

    /** Sets a group's cover (a stored object id) on the server object. */
    public synchronized void setCover(long gid, String cover) {
        groups.get(gid).cover = cover;
    }

    /** The jids of a group's members in joining order; empty for an unknown group. */
    public synchronized List<String> getMembers(long gid) {
        Group g = groups.get(gid);
        return g == null ? new ArrayList<String>() : new ArrayList<String>(g.members.keySet());
    }

    /** A group's field (name, cover, owner) or a member's (nickname, receive_notify, admin_priv); null if none. */
    public synchronized String get(long gid, String jid, String key) {
        Group g = groups.get(gid);
        if (g == null) {
            return null;
        }
        if (jid == null) {
            return "name".equals(key) ? g.name : "cover".equals(key) ? g.cover : "owner".equals(key) ? g.owner : null;
        }
        Member m = g.members.get(jid);
        if (m == null) {
            return null;
        }
        return "nickname".equals(key) ? m.nickname
                : "receive_notify".equals(key) ? String.valueOf(m.receiveNotify)
                : "admin_priv".equals(key) ? String.valueOf(m.adminPriv) : null;
    }

    /** The ids of the groups jid is in. */
    public synchronized List<Long> groupsOf(String jid) {
        List<Long> ids = new ArrayList<Long>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(jid)) {
                ids.add(g.id);
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private void join(Group g, String jid) {
        Member m = new Member();
        m.jid = jid;
        g.members.put(jid, m);
        server.getIm().addGroupMember(g.id, jid);
    }

    private void leave(Group g, String jid) {
        g.members.remove(jid);
        server.getIm().removeGroupMember(g.id, jid);
    }

    private Group find(String id) throws LocalServer.ApiError {
        long gid;
        try {
            gid = Long.parseLong(Accounts.required(id, "group_id"));
        } catch (NumberFormatException e) {
            throw new LocalServer.ApiError(40001, "group_id must be a number");
        }
        Group g = groups.get(gid);
        if (g == null) {
            throw new LocalServer.ApiError(40401, "no such group");
        }
        return g;
    }

    private static Member member(Group g, String jid) throws LocalServer.ApiError {
        Member m = g.members.get(jid);
        if (m == null) {
            throw new LocalServer.ApiError(40302, "not a member of the group");
        }
        return m;
    }

    private JsonObject groupJson(Group g, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("group_id", g.id);
        o.addProperty("jid", g.owner);
        o.addProperty("name", g.name);
        if (g.cover != null) {
            o.addProperty("cover", g.cover);
        }
        o.addProperty("type", g.type);
        o.addProperty("state", g.state);
        o.addProperty("max_member_count", MAX_MEMBERS);
        o.addProperty("member_count", g.members.size());
        Member me = g.members.get(viewer);
        if (me != null) {
            if (me.nickname != null) {
                o.addProperty("nickname", me.nickname);
            }
            o.addProperty("top", me.top);
            o.addProperty("receive_notify", me.receiveNotify);
        }
        return o;
    }

    private JsonObject memberJson(Group g, Member m) {
        JsonObject o = server.getAccounts().userInfo(m.jid);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("jid", m.jid);
        }
        o.addProperty("group_id", g.id);
        o.addProperty("admin_priv", g.owner.equals(m.jid) ? PRIV_INVITE | PRIV_REMOVE : m.adminPriv);
        return o;
    }

    private static List<String> jids(JsonObject body) throws LocalServer.ApiError {
        List<String> out = new ArrayList<String>();
        JsonElement e = body.get("member_list");
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (!e.isJsonArray()) {
            throw new LocalServer.ApiError(40001, "member_list must be an array");
        }
        for (JsonElement item : e.getAsJsonArray()) {
            out.add(item.getAsString());
        }
        return out;
    }

    private static int intOf(JsonObject body, String key) throws LocalServer.ApiError {
        try {
            return body.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new LocalServer.ApiError(40001, key + " must be a number");
        }
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
