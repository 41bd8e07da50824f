package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A replacement of the app's backend for this machine: the goods market (api/trade/...). Goods are
 * published, edited, deleted and auctioned for beans. A bid takes the bidder's beans (40199 with a
 * message when they are short) and gives the outbid bidder's back; when the auction time is over
 * the highest bidder is the buyer, who confirms receipt (the seller then gets the beans) or asks
 * for a refund (the seller agreeing gives the buyer the beans back). Comments, favourites, goods
 * channels and the activities list ("earn beans") are kept here too. Replies have the shapes of the
 * app's WareDetailResult, BaseWareResult, WareAuctionResult, WareCommentResult,
 * WareAddCommentResult, WareChannelsResult, WarePublishResult and BaseActivityResult.
 */
public class Trade {

    static final int RUNNING = 0;
    static final int WAIT_CONFIRM = 1;
    static final int DEALT = 2;
    static final int REFUND_ASKED = 3;
    static final int REFUNDED = 4;
    static final int EXPIRED = -1;
    static final int DELETED = -2;

    private static final int PAGE = 20;
    private static final long DAY_MS = 24 * 3600 * 1000L;

    private final LocalServer server;
    private final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
    private final Map<String, String> bySn = new HashMap<String, String>();
    private final List<String[]> channels = new ArrayList<String[]>();
    private final List<JsonObject> activities = new ArrayList<JsonObject>();
    private int nextId = 1000;
    private int nextComment = 1;
    private int nextBid = 1;

    Trade(LocalServer server) {
        this.server = server;
        addChannel("1", "0", "数码");
        addChannel("2", "1", "手机");
        addChannel("3", "1", "电脑");
        addChannel("4", "0", "图书");
    }

    static class Goods {
        String id;
        String jid;
        String title;
        String intro;
        String thumbnail;
        JsonArray pics = new JsonArray();
        JsonArray channelIds = new JsonArray();
        JsonArray groupIds = new JsonArray();
        JsonArray companyIds = new JsonArray();
        int startPrice;
        int expireDays;
        long ctime;
        long expireTime;
        int status = RUNNING;
        final List<Bid> bids = new ArrayList<Bid>();
        final List<Comment> comments = new ArrayList<Comment>();
        final Set<String> fans = new LinkedHashSet<String>();

        Bid top() {
            return bids.isEmpty() ? null : bids.get(bids.size() - 1);
        }
    }

    static class Bid {
        String sn;
        String jid;
        int price;
        long ctime;
    }

    static class Comment {
        String id;
        String jid;
        String text;
        JsonArray atJids;
        long ctime;
    }

    void register() {
        server.route("GET", "api/trade/channel/list", false, this::channelList);
        server.route("PUT", "api/trade/goods/publish", false, this::publish);
        server.route("PUT", "api/trade/goods/update", false, this::update);
        server.route("DELETE", "api/trade/goods/delete/{jid}/{goods_id}", false, this::delete);
        server.route("GET", "api/trade/goods/detail/{jid}/{goods_id}", false, this::detail);
        server.route("GET", "api/trade/goods/friend", false, c -> list(c, g -> true));
        server.route("GET", "api/trade/goods/build", false, c -> list(c, g -> false));
        server.route("GET", "api/trade/goods/company", false, c -> list(c, g -> contains(g.companyIds, c.query("company_id"))));
        server.route("GET", "api/trade/goods/group", false, c -> list(c, g -> contains(g.groupIds, c.query("group_id"))));
        server.route("GET", "api/trade/goods/user", false, this::userGoods);
        server.route("GET", "api/trade/goods/userauction", false, c -> list(c, g -> hasBidFrom(g, c.query("jid"))));
        server.route("GET", "api/trade/favourite/list/{jid}", false, c -> list(c, g -> g.fans.contains(c.var("jid"))));
        server.route("PUT", "api/trade/favourite/add/{jid}/{goods_id}", false, c -> favourite(c, true));
        server.route("DELETE", "api/trade/favourite/delete/{jid}/{goods_id}", false, c -> favourite(c, false));
        server.route("PUT", "api/trade/auction/add/{jid}/{goods_id}", false, this::bid);
        server.route("GET", "api/trade/auction/list/{jid}/{goods_id}", false, this::auctionList);
        server.route("PUT", "api/trade/auction/complete/{jid}/{goods_id}", false, c -> step(c, true, WAIT_CONFIRM, REFUND_ASKED, DEALT));
        server.route("PUT", "api/trade/auction/apply/{jid}/{goods_id}", false, c -> step(c, true, WAIT_CONFIRM, WAIT_CONFIRM, REFUND_ASKED));
        server.route("PUT", "api/trade/auction/refund/{jid}/{goods_id}", false, c -> step(c, false, REFUND_ASKED, REFUND_ASKED, REFUNDED));
        server.route("PUT", "api/trade/comment/add/{jid}/{goods_id}", false, this::addComment);
        server.route("DELETE", "api/trade/comment/delete/{jid}/{goods_id}/{comment_id}", false, this::deleteComment);
        server.route("GET", "api/trade/comment/list/{jid}/{goods_id}", false, this::commentList);
        server.route("GET", "api/trade/act/list", false, this::activityList);
    }

    interface Filter {
        boolean keep(Goods g);
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    private LocalServer.Reply channelList(LocalServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (String[] c : channels) {
                JsonObject o = new JsonObject();
                o.addProperty("channel_id", c[0]);
                o.addProperty("parent_channel_id", c[1]);
                o.addProperty("name", c[2]);
                list.add(o);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    private LocalServer.Reply publish(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            String sn = Accounts.str(body, "client_sn");
            if (sn != null && bySn.containsKey(sn)) {
                return server.ok(info(goods.get(bySn.get(sn)), call.jid));
            }
            Goods g = new Goods();
            g.jid = call.jid;
            fill(g, body, true);
            g.ctime = System.currentTimeMillis();
            g.expireTime = g.ctime + g.expireDays * DAY_MS;
            g.groupIds = array(body, "group_ids");
            g.companyIds = array(body, "company_ids");
            g.id = String.valueOf(nextId++);
            goods.put(g.id, g);
            if (sn != null) {
                bySn.put(sn, g.id);
            }
            return server.ok(info(g, call.jid));
        }
    }

    private LocalServer.Reply update(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            Goods g = find(Accounts.str(body, "goods_id"));
            owner(g, call);
            if (g.status != RUNNING && g.status != EXPIRED) {
                throw new LocalServer.ApiError(40001, "goods can no longer be edited");
            }
            int price = g.startPrice;
            fill(g, body, g.bids.isEmpty());
            if (!g.bids.isEmpty()) {
                g.startPrice = price;
            }
            g.expireTime = g.ctime + g.expireDays * DAY_MS;
            return server.ok();
        }
    }

    private LocalServer.Reply delete(LocalServer.Call call) throws LocalServer.ApiError {
        synchronized (this) {
            Goods g = goods(call);
            owner(g, call);
            if (g.status > RUNNING) {
                throw new LocalServer.ApiError(40001, "goods already sold");
            }
            if (g.status == RUNNING && g.top() != null) {
                server.getAccounts().earn(g.top().jid, Accounts.BEANS, g.top().price);
            }
            g.status = DELETED;
            return server.ok();
        }
    }

    private LocalServer.Reply detail(LocalServer.Call call) throws LocalServer.ApiError {
        synchronized (this) {
            Goods g = goods(call);
            JsonObject payload = new JsonObject();
            payload.add("goods_info", ware(g, call.jid));
            JsonArray bids = new JsonArray();
            for (int i = g.bids.size() - 1; i >= 0; i--) {
                bids.add(bid(g, i));
            }
            payload.add("auction_list", bids);
            if (g.top() != null) {
                payload.add("buy_userinfo", server.getAccounts().userInfo(g.top().jid));
            }
            JsonArray others = new JsonArray();
            for (Goods o : goods.values()) {
                if (o != g && o.jid.equals(g.jid) && settle(o) == RUNNING) {
                    others.add(ware(o, call.jid));
                }
            }
            payload.add("other_goods_list", others);
            return server.ok(payload);
        }
    }

    private LocalServer.Reply list(LocalServer.Call call, Filter filter) throws LocalServer.ApiError {
        // the company, building and circle lists take type as the app's list kind (new, hot, seckill), not a channel
        String type = call.query("company_id") != null || call.query("build_id") != null
                || call.query("group_id") != null ? null : call.query("type");
        int page = number(call.query("page"), 1);
        List<Goods> kept = new ArrayList<Goods>();
        synchronized (this) {
            List<Goods> all = new ArrayList<Goods>(goods.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Goods g = all.get(i);
                if (settle(g) != DELETED && filter.keep(g) && (type == null || type.equals("0") || contains(g.channelIds, type))) {
                    kept.add(g);
                }
            }
            JsonArray list = new JsonArray();
            int limit = number(call.query("limit"), PAGE);
            for (int i = Math.max(0, page - 1) * limit; i < kept.size() && list.size() < limit; i++) {
                list.add(ware(kept.get(i), call.jid));
            }
            JsonObject payload = new JsonObject();
            payload.add("list", list);
            if (call.query("company_id") != null) {
                payload.add("company_info", server.getCompanies().info(call.query("company_id")));
            }
            return server.ok(payload);
        }
    }

    private LocalServer.Reply userGoods(LocalServer.Call call) throws LocalServer.ApiError {
        String jid = call.query("jid");
        String last = call.query("last_goods_id");
        int limit = number(call.query("limit"), PAGE);
        JsonArray list = new JsonArray();
        synchronized (this) {
            List<Goods> all = new ArrayList<Goods>(goods.values());
            boolean after = last == null || last.isEmpty() || last.equals("0");
            for (int i = all.size() - 1; i >= 0 && list.size() < limit; i--) {
                Goods g = all.get(i);
                if (after && g.jid.equals(jid) && settle(g) != DELETED) {
                    list.add(ware(g, call.jid));
                }
                after |= g.id.equals(last);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    private LocalServer.Reply favourite(LocalServer.Call call, boolean add) throws LocalServer.ApiError {
        synchronized (this) {
            Goods g = goods(call);
            if (add) {
                g.fans.add(call.jid);
            } else {
                g.fans.remove(call.jid);
            }
        }
        return server.ok();
    }

    private LocalServer.Reply bid(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            placeBid(goods(call), call.jid, body.has("price") ? body.get("price").getAsDouble() : 0);
            return server.ok();
        }
    }

    private void placeBid(Goods g, String jid, double asked) throws LocalServer.ApiError {
        if (settle(g) != RUNNING) {
            throw new LocalServer.ApiError(40001, "the auction is over");
        }
        if (g.jid.equals(jid)) {
            throw new LocalServer.ApiError(40301, "no bids on your own goods");
        }
        int price = (int) asked;
        Bid top = g.top();
        if (price != asked || price < g.startPrice || price < 1 || (top != null && price <= top.price)) {
            throw new LocalServer.ApiError(40199, top == null ? "出价不能低于起拍价" : "出价须高于当前最高价");
        }
        server.getAccounts().spend(jid, Accounts.BEANS, price);
        if (top != null) {
            server.getAccounts().earn(top.jid, Accounts.BEANS, top.price);
        }
        Bid b = new Bid();
        b.sn = String.valueOf(nextBid++);
        b.jid = jid;
        b.price = price;
        b.ctime = System.currentTimeMillis();
        g.bids.add(b);
    }

    private LocalServer.Reply auctionList(LocalServer.Call call) throws LocalServer.ApiError {
        String sn = call.query("sn");
        JsonArray list = new JsonArray();
        synchronized (this) {
            Goods g = goods(call);
            boolean after = sn == null || sn.isEmpty();
            for (int i = g.bids.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                if (after) {
                    list.add(bid(g, i));
                }
                after |= g.bids.get(i).sn.equals(sn);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    /**
     * A step of a sold auction: by the buyer (confirm receipt, ask for a refund) or the seller
     * (agree to the refund), from status from1 or from2 to to; confirming pays the seller and an
     * agreed refund pays the buyer back.
     */
    private LocalServer.Reply step(LocalServer.Call call, boolean byBuyer, int from1, int from2, int to) throws LocalServer.ApiError {
        synchronized (this) {
            step(goods(call), call.jid, byBuyer, from1, from2, to);
        }
        return server.ok();
    }

    private void step(Goods g, String jid, boolean byBuyer, int from1, int from2, int to) throws LocalServer.ApiError {
        int status = settle(g);
        String actor = byBuyer ? g.top() == null ? null : g.top().jid : g.jid;
        if (!jid.equals(actor)) {
            throw new LocalServer.ApiError(40301, "not yours to do");
        }
        if (status != from1 && status != from2) {
            throw new LocalServer.ApiError(40001, "not at this step");
        }
        g.status = to;
        if (to == DEALT) {
            server.getAccounts().earn(g.jid, Accounts.BEANS, g.top().price);
        } else if (to == REFUNDED) {
            server.getAccounts().earn(g.top().jid, Accounts.BEANS, g.top().price);
        }
    }

    private LocalServer.Reply addComment(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String text = Accounts.required(Accounts.str(body, "comment"), "comment").trim();
        if (text.isEmpty()) {
            throw new LocalServer.ApiError(40001, "comment is required");
        }
        synchronized (this) {
            Goods g = goods(call);
            if (g.status == DELETED) {
                throw new LocalServer.ApiError(40402, "no such goods");
            }
            Comment c = new Comment();
            c.id = String.valueOf(nextComment++);
            c.jid = call.jid;
            c.text = text;
            c.atJids = array(body, "at_jids");
            c.ctime = System.currentTimeMillis();
            g.comments.add(c);
            JsonObject payload = new JsonObject();
            payload.add("info", comment(g, c));
            return server.ok(payload);
        }
    }

    private LocalServer.Reply deleteComment(LocalServer.Call call) throws LocalServer.ApiError {
        synchronized (this) {
            Goods g = goods(call);
            for (Comment c : g.comments) {
                if (c.id.equals(call.var("comment_id"))) {
                    if (!call.jid.equals(c.jid) && !call.jid.equals(g.jid)) {
                        throw new LocalServer.ApiError(40301, "not your comment");
                    }
                    g.comments.remove(c);
                    return server.ok();
                }
            }
        }
        throw new LocalServer.ApiError(40402, "no such comment");
    }

    private LocalServer.Reply commentList(LocalServer.Call call) throws LocalServer.ApiError {
        if (server.getWishes().holds(call.var("jid"), call.var("goods_id"))) {
            return server.getWishes().comments(call);
        }
        String last = call.query("last_commentid");
        JsonArray list = new JsonArray();
        synchronized (this) {
            Goods g = goods(call);
            boolean after = last == null || last.isEmpty();
            for (int i = g.comments.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                if (after) {
                    list.add(comment(g, g.comments.get(i)));
                }
                after |= g.comments.get(i).id.equals(last);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    private LocalServer.Reply activityList(LocalServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject a : activities) {
                JsonObject o = a.deepCopy();
                String url = o.get("goto_data").getAsString();
                if (!url.contains("://")) {
                    o.addProperty("goto_data", server.getBaseUrl() + url);
                }
                list.add(o);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    // ---------------------------------------------------------------------------------------------
    // Settings and state for the server's owner (tests)

    /** A goods channel; parent "0" is a top channel. */
    public synchronized void addChannel(String id, String parent, String name) {
        channels.add(new String[] {id, parent, name});
    }

    /** An activity of the "earn beans" list; a url without a scheme is taken relative to the server's base URL. */
    public synchronized void addActivity(String name, String intro, String url) {
        JsonObject a = new JsonObject();
        a.addProperty("act_id", String.valueOf(activities.size() + 1));
        a.addProperty("name", name);
        a.addProperty("intro", intro);
        a.addProperty("icon", "act/" + (activities.size() + 1) + ".png");
        a.addProperty("goto_type", "1");
        a.addProperty("goto_data", url);
        a.addProperty("is_use", "1");
        activities.add(a);
    }

    /** Goods the user has put up (one picture, no channel), running for days; returns the goods id. */
    public synchronized String addGoods(String jid, String title, int startPrice, int days) {
        Goods g = new Goods();
        g.id = String.valueOf(nextId++);
        g.jid = jid;
        g.title = title;
        g.intro = title + " intro";
        g.thumbnail = "goods/" + g.id + ".png";
        g.pics.add(g.thumbnail);
        g.startPrice = startPrice;
        g.expireDays = days;
        g.ctime = System.currentTimeMillis();
        g.expireTime = g.ctime + days * DAY_MS;
        goods.put(g.id, g);
        return g.id;
    }

    /** Shows the goods in a company's list too, as a publisher inviting that company does. */
    public synchronized void offerToCompany(String goodsId, int companyId) {
        goods.get(goodsId).companyIds.add(String.valueOf(companyId));
    }

    /** Shows the goods in a circle's list too, in a channel, as a publisher choosing both does. */
    public synchronized void offerToGroup(String goodsId, long groupId, String channelId) {
        goods.get(goodsId).groupIds.add(String.valueOf(groupId));
        goods.get(goodsId).channelIds.add(channelId);
    }

    /** A comment by jid on the goods, as if sent from that user's app; returns the comment id. */
    public synchronized String addComment(String goodsId, String jid, String text) {
        Comment c = new Comment();
        c.id = String.valueOf(nextComment++);
        c.jid = jid;
        c.text = text;
        c.atJids = new JsonArray();
        c.ctime = System.currentTimeMillis();
        goods.get(goodsId).comments.add(c);
        return c.id;
    }

    /** A bid by jid, as if sent from that user's app, under the same rules. */
    public synchronized void bidAs(String goodsId, String jid, int price) throws LocalServer.ApiError {
        placeBid(goods.get(goodsId), jid, price);
    }

    /** The buyer asks for a refund, as if from the buyer's app, under the same rules. */
    public synchronized void askRefundAs(String goodsId, String jid) throws LocalServer.ApiError {
        step(goods.get(goodsId), jid, true, WAIT_CONFIRM, WAIT_CONFIRM, REFUND_ASKED);
    }

    /** jid keeps the goods among the favourites, as if from that user's app. */
    public synchronized void collectAs(String goodsId, String jid) {
        goods.get(goodsId).fans.add(jid);
    }

    /** Ends the goods' auction time now, as when its days have passed. */
    public synchronized void endAuction(String goodsId) {
        goods.get(goodsId).expireTime = System.currentTimeMillis() - 1;
    }

    /** The ids of the user's goods, oldest first, deleted ones included. */
    public synchronized List<String> goodsOf(String jid) {
        List<String> ids = new ArrayList<String>();
        for (Goods g : goods.values()) {
            if (g.jid.equals(jid)) {
                ids.add(g.id);
            }
        }
        return ids;
    }

    /** The goods as the app reads them (WareInfo JSON), for jid, or null. */
    public synchronized JsonObject getGoods(String goodsId, String jid) {
        Goods g = goods.get(goodsId);
        return g == null ? null : ware(g, jid);
    }

    /** The ids of the circles (groups) the goods were published to. */
    public synchronized JsonArray getGroupIds(String goodsId) {
        return goods.get(goodsId).groupIds.deepCopy();
    }

    /** The goods' comments, oldest first, as the app reads them. */
    public synchronized List<JsonObject> getComments(String goodsId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Comment c : goods.get(goodsId).comments) {
            list.add(comment(goods.get(goodsId), c));
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /** Ends a running auction whose time is over: the highest bidder buys, else the goods expire. */
    private int settle(Goods g) {
        if (g.status == RUNNING && System.currentTimeMillis() >= g.expireTime) {
            g.status = g.bids.isEmpty() ? EXPIRED : WAIT_CONFIRM;
        }
        return g.status;
    }

    private void fill(Goods g, JsonObject body, boolean price) throws LocalServer.ApiError {
        g.title = Accounts.required(Accounts.str(body, "title"), "title").trim();
        if (g.title.isEmpty()) {
            throw new LocalServer.ApiError(40001, "title is required");
        }
        g.intro = Accounts.str(body, "intro");
        JsonArray pics = array(body, "pics");
        if (pics.size() == 0) {
            throw new LocalServer.ApiError(40001, "a picture is required");
        }
        g.pics = pics;
        g.thumbnail = Accounts.str(body, "thumbnail");
        g.channelIds = array(body, "channel_ids");
        if (price) {
            g.startPrice = number(Accounts.str(body, "start_price"), 0);
            if (g.startPrice < 1 || g.startPrice > 99) {
                throw new LocalServer.ApiError(40001, "start price must be 1 to 99 beans");
            }
        }
        g.expireDays = number(Accounts.str(body, "expire_days"), 0);
        if (g.expireDays < 1) {
            throw new LocalServer.ApiError(40001, "expire_days must be at least 1");
        }
    }

    private Goods goods(LocalServer.Call call) throws LocalServer.ApiError {
        Goods g = find(call.var("goods_id"));
        if (!g.jid.equals(call.var("jid"))) {
            throw new LocalServer.ApiError(40402, "no such goods");
        }
        return g;
    }

    private Goods find(String id) throws LocalServer.ApiError {
        Goods g = id == null ? null : goods.get(id);
        if (g == null) {
            throw new LocalServer.ApiError(40402, "no such goods");
        }
        return g;
    }

    private static void owner(Goods g, LocalServer.Call call) throws LocalServer.ApiError {
        if (!g.jid.equals(call.jid)) {
            throw new LocalServer.ApiError(40301, "not your goods");
        }
    }

    private JsonObject info(Goods g, String jid) {
        JsonObject payload = new JsonObject();
        payload.add("info", ware(g, jid));
        return payload;
    }

    private JsonObject ware(Goods g, String jid) {
        int status = settle(g);
        Bid top = g.top();
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", g.id);
        o.addProperty("jid", g.jid);
        o.addProperty("title", g.title);
        o.addProperty("intro", g.intro);
        o.addProperty("thumbnail", g.thumbnail);
        o.add("pics", g.pics.deepCopy());
        o.add("channel_ids", g.channelIds.deepCopy());
        o.addProperty("set_start_price", g.startPrice);
        o.addProperty("set_expire_days", String.valueOf(g.expireDays));
        o.addProperty("ctime", time(g.ctime));
        o.addProperty("expire_time", time(g.expireTime));
        o.addProperty("buy_count", g.bids.size());
        o.addProperty("price", top == null ? 0 : top.price);
        if (top != null && status > RUNNING) {
            o.addProperty("buy_jid", top.jid);
        }
        o.addProperty("trade_status", status);
        o.addProperty("show_trade_status", status);
        o.addProperty("comment_count", g.comments.size());
        o.addProperty("is_collect", g.fans.contains(jid) ? 1 : 0);
        o.add("userinfo", server.getAccounts().userInfo(g.jid));
        return o;
    }

    private JsonObject bid(Goods g, int i) {
        Bid b = g.bids.get(i);
        JsonObject o = new JsonObject();
        o.addProperty("sn", b.sn);
        o.addProperty("goods_id", g.id);
        o.addProperty("price", b.price);
        o.addProperty("buy_count", String.valueOf(i + 1));
        o.addProperty("ctime", time(b.ctime));
        o.add("userinfo", server.getAccounts().userInfo(b.jid));
        return o;
    }

    private JsonObject comment(Goods g, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", c.id);
        o.addProperty("goods_id", g.id);
        o.addProperty("jid", g.jid);
        o.addProperty("fjid", c.jid);
        o.add("at_jids", c.atJids.deepCopy());
        o.addProperty("comment", c.text);
        o.addProperty("ctime", time(c.ctime));
        o.add("userinfo", server.getAccounts().userInfo(c.jid));
        return o;
    }

    private static boolean hasBidFrom(Goods g, String jid) {
        for (Bid b : g.bids) {
            if (b.jid.equals(jid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray array(JsonObject body, String key) throws LocalServer.ApiError {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (!e.isJsonArray()) {
            throw new LocalServer.ApiError(40001, key + " must be a list");
        }
        return e.getAsJsonArray();
    }

    private static int number(String s, int fallback) throws LocalServer.ApiError {
        if (s == null || s.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new LocalServer.ApiError(40001, "not a number: " + s);
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms));
    }
}
