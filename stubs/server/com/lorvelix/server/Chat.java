package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A replacement of the app's backend for this machine: the gift catalogue and gift giving, in the
 * one-to-one chat and in the rooms. GET api/happy/gift/list answers {"list":{"kind_list":[..]}}
 * (paged by offset and limit); POST api/happy/gift/give {to_jid, number, kind_id} checks the kind's
 * VIP level (40323), charges price × number gold (40322 when short) and gives the receiver number
 * roses.
 */
public class Chat {

    private final LocalServer server;
    private final Accounts accounts;
    private final Map<Integer, JsonObject> kinds = new LinkedHashMap<Integer, JsonObject>();

    Chat(LocalServer server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        addKind(1, "玫瑰", 10, 0);
        addKind(2, "巧克力", 50, 0);
        addKind(3, "钻戒", 500, 1);
    }

    void register() {
        server.route("GET", "api/happy/gift/list", false, this::giftList);
        server.route("POST", "api/happy/gift/give", false, this::giveGift);
    }

    /** Adds a kind to the catalogue (type 0, the chat gifts). */
    public synchronized void addKind(int kindId, String name, int price, int minVip) {
        JsonObject k = new JsonObject();
        k.addProperty("kind_id", kindId);
        k.addProperty("type", 0);
        k.addProperty("name", name);
        k.addProperty("icon", "gift_" + kindId);
        k.addProperty("price", price);
        k.addProperty("min_vip", minVip);
        k.addProperty("min_level", 0);
        k.addProperty("show_sort", kinds.size());
        kinds.put(kindId, k);
    }

    private synchronized LocalServer.Reply giftList(LocalServer.Call call) {
        int offset = number(call.query("offset"), 0);
        int limit = number(call.query("limit"), 100);
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonObject k : kinds.values()) {
            if (i >= offset && list.size() < limit) {
                list.add(k.deepCopy());
            }
            i++;
        }
        JsonObject wrap = new JsonObject();
        wrap.add("kind_list", list);
        JsonObject payload = new JsonObject();
        payload.add("list", wrap);
        return server.ok(payload);
    }

    private LocalServer.Reply giveGift(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String to = Accounts.required(Accounts.str(body, "to_jid"), "to_jid");
        int count = number(Accounts.str(body, "number"), -1);
        int kindId = number(Accounts.str(body, "kind_id"), -1);
        if (count <= 0) {
            throw new LocalServer.ApiError(40001, "number must be a positive integer");
        }
        if (!accounts.exists(to)) {
            throw new LocalServer.ApiError(40402, "no such user");
        }
        synchronized (this) {
            JsonObject kind = kinds.get(kindId);
            if (kind == null) {
                throw new LocalServer.ApiError(40403, "no such gift");
            }
            accounts.requireVip(call.jid, kind.get("min_vip").getAsInt());
            int spend = kind.get("price").getAsInt() * count;
            int flowers;
            synchronized (accounts) {
                accounts.spend(call.jid, Accounts.GOLD, spend);
                flowers = accounts.getBalance(to, Accounts.ROSES) + count;
                accounts.setBalance(to, Accounts.ROSES, flowers);
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("spend", spend);
            payload.addProperty("flowers", flowers);
            payload.addProperty("addfriend", 0);
            JsonArray systemMsg = new JsonArray();
            systemMsg.add(accounts.userInfo(call.jid).get("nickname").getAsString() + " 送给 "
                    + accounts.userInfo(to).get("nickname").getAsString() + " " + count + " " + kind.get("name").getAsString());
            payload.add("system_msg", systemMsg);
            return server.ok(payload);
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
