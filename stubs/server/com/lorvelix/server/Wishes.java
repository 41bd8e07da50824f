package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A replacement of the app's backend for this machine: wishes. A wish (a "role": a boss or a
 * beauty a user calls for) is made with addwish and belongs to its maker's company; users post
 * under it (addpost, optionally anonymous), comment on it and delete their own posts and
 * comments. Replies have the shapes of the app's WishResult, WishDetailResult, RoleListResult,
 * RoleResult, PublishWishResult and WareAddCommentResult.
 */
public class Wishes {

    private static final int PAGE_SIZE = 10;

    private final LocalServer server;
    private final Map<String, Wish> wishes = new LinkedHashMap<String, Wish>();
    private int nextWishId = 1;
    private int nextPostId = 1;
    private int nextCommentId = 1;

    Wishes(LocalServer server) {
        this.server = server;
    }

    private static class Wish {
        String goodsId;
        String ownerJid;
        String companyId;
        String title;
        int goodsType;
        String ctime;
        final List<JsonObject> posts = new ArrayList<JsonObject>();
        final List<JsonObject> comments = new ArrayList<JsonObject>();
    }

    void register() {
        server.route("GET", "api/trade/wish/company", false, this::byCompany);
        server.route("GET", "api/trade/wish/wishdetail", false, this::detail);
        server.route("GET", "api/trade/wish/hotwish", false, this::hot);
        server.route("GET", "api/trade/wish/searchwish", false, this::search);
        server.route("PUT", "api/trade/wish/addwish", false, this::addWish);
        server.route("PUT", "api/trade/wish/addpost", false, this::addPost);
        server.route("PUT", "api/trade/wish/addcomment/{a}/{b}", false, this::addComment);
        server.route("DELETE", "api/trade/wish/deletecomment/{user_jid}/{goods_id}/{comment_id}", false, this::deleteComment);
        server.route("DELETE", "api/trade/wish/deletewish/{goods_id}/{post_id}", false, this::deletePost);
    }

    /** The wishes of a company, newest first, page by page (pages start at 1). */
    private synchronized LocalServer.Reply byCompany(LocalServer.Call call) throws LocalServer.ApiError {
        String company = Accounts.required(call.query("company_id"), "company_id");
        int page = number(call.query("page"), 1);
        List<Wish> of = new ArrayList<Wish>();
        for (Wish w : wishes.values()) {
            if (company.equals(w.companyId)) {
                of.add(0, w);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < of.size() && i < page * PAGE_SIZE; i++) {
            list.add(info(of.get(i)));
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    private synchronized LocalServer.Reply detail(LocalServer.Call call) throws LocalServer.ApiError {
        Wish w = wish(call.query("goods_id"));
        JsonArray posts = new JsonArray();
        for (int i = w.posts.size() - 1; i >= 0; i--) {
            posts.add(withUser(w.posts.get(i), "jid"));
        }
        JsonObject payload = new JsonObject();
        payload.add("wish_info", info(w));
        payload.add("post_list", posts);
        return server.ok(payload);
    }

    /** The wishes with the most posts first. */
    private synchronized LocalServer.Reply hot(LocalServer.Call call) {
        List<Wish> all = new ArrayList<Wish>(wishes.values());
        all.sort((a, b) -> b.posts.size() - a.posts.size());
        return roles(all);
    }

    private synchronized LocalServer.Reply search(LocalServer.Call call) throws LocalServer.ApiError {
        String query = Accounts.required(call.query("query"), "query");
        List<Wish> found = new ArrayList<Wish>();
        for (Wish w : wishes.values()) {
            if (w.title.contains(query)) {
                found.add(w);
            }
        }
        return roles(found);
    }

    private synchronized LocalServer.Reply addWish(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String title = Accounts.required(Accounts.str(body, "title"), "title").trim();
        if (title.isEmpty()) {
            throw new LocalServer.ApiError(40001, "title is required");
        }
        int type = number(Accounts.str(body, "goods_type"), 0);
        if (type != 1 && type != 2) {
            throw new LocalServer.ApiError(40001, "goods_type must be 1 or 2");
        }
        Wish w = new Wish();
        w.goodsId = String.valueOf(nextWishId++);
        w.ownerJid = call.jid;
        w.companyId = companyOf(call.jid);
        w.title = title;
        w.goodsType = type;
        w.ctime = now();
        wishes.put(w.goodsId, w);
        JsonObject payload = new JsonObject();
        payload.add("info", role(w));
        return server.ok(payload);
    }

    /** A post of the caller under a wish; a repeated client_sn gives back the post it made. */
    private synchronized LocalServer.Reply addPost(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        Wish w = wish(Accounts.str(body, "goods_id"));
        String intro = Accounts.str(body, "intro");
        if (intro == null || intro.trim().isEmpty()) {
            throw new LocalServer.ApiError(40001, "intro is required");
        }
        String sn = Accounts.str(body, "client_sn");
        JsonObject post = null;
        for (JsonObject p : w.posts) {
            if (sn != null && sn.equals(Accounts.str(p, "client_sn"))) {
                post = p;
            }
        }
        if (post == null) {
            post = new JsonObject();
            post.addProperty("post_id", String.valueOf(nextPostId++));
            post.addProperty("jid", call.jid);
            post.addProperty("goods_id", w.goodsId);
            post.addProperty("intro", intro);
            post.addProperty("ctime", now());
            post.addProperty("anonymous", "1".equals(Accounts.str(body, "anonymous")) ? 1 : 0);
            post.addProperty("client_sn", sn);
            w.posts.add(post);
        }
        JsonObject payload = new JsonObject();
        payload.add("wish_info", info(w));
        payload.add("post_info", withUser(post, "jid"));
        return server.ok(payload);
    }

    /** The app passes the wish id and the owner's jid in either order: the one naming a wish is taken. */
    private synchronized LocalServer.Reply addComment(LocalServer.Call call) throws LocalServer.ApiError {
        Wish w = wishes.containsKey(call.var("a")) ? wishes.get(call.var("a")) : wish(call.var("b"));
        JsonObject body = call.json();
        String text = Accounts.str(body, "comment");
        if (text == null || text.trim().isEmpty()) {
            throw new LocalServer.ApiError(40001, "comment is required");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", String.valueOf(nextCommentId++));
        comment.addProperty("goods_id", w.goodsId);
        comment.addProperty("jid", w.ownerJid);
        comment.addProperty("fjid", call.jid);
        JsonElement at = body.get("at_jids");
        comment.add("at_jids", at != null && at.isJsonArray() ? at : new JsonArray());
        comment.addProperty("ctime", now());
        comment.addProperty("comment", text);
        w.comments.add(comment);
        JsonObject payload = new JsonObject();
        payload.add("info", withUser(comment, "fjid"));
        return server.ok(payload);
    }

    /** Whether either id names a wish: the goods comment list serves wishes too. */
    synchronized boolean holds(String a, String b) {
        return wishes.containsKey(a) || wishes.containsKey(b);
    }

    /**
     * The comments on a wish, newest first, 20 at a time before last_commentid. The wish page loads
     * them through the goods comment list, passing the wish id and the owner's jid in either order.
     */
    synchronized LocalServer.Reply comments(LocalServer.Call call) throws LocalServer.ApiError {
        Wish w = wishes.containsKey(call.var("jid")) ? wishes.get(call.var("jid")) : wish(call.var("goods_id"));
        String last = call.query("last_commentid");
        boolean after = last == null || last.isEmpty();
        JsonArray list = new JsonArray();
        for (int i = w.comments.size() - 1; i >= 0 && list.size() < 20; i--) {
            JsonObject c = w.comments.get(i);
            if (after) {
                list.add(withUser(c, "fjid"));
            }
            after |= Accounts.str(c, "comment_id").equals(last);
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    /** The comment's writer or the wish's owner may delete it. */
    private synchronized LocalServer.Reply deleteComment(LocalServer.Call call) throws LocalServer.ApiError {
        Wish w = wish(call.var("goods_id"));
        for (Iterator<JsonObject> it = w.comments.iterator(); it.hasNext(); ) {
            JsonObject c = it.next();
            if (call.var("comment_id").equals(Accounts.str(c, "comment_id"))) {
                if (!call.jid.equals(Accounts.str(c, "fjid")) && !call.jid.equals(w.ownerJid)) {
                    throw new LocalServer.ApiError(40301, "not your comment");
                }
                it.remove();
                return server.ok();
            }
        }
        throw new LocalServer.ApiError(40402, "no such comment");
    }

    /** Only the poster may delete a post. */
    private synchronized LocalServer.Reply deletePost(LocalServer.Call call) throws LocalServer.ApiError {
        Wish w = wish(call.var("goods_id"));
        for (Iterator<JsonObject> it = w.posts.iterator(); it.hasNext(); ) {
            JsonObject p = it.next();
            if (call.var("post_id").equals(Accounts.str(p, "post_id"))) {
                if (!call.jid.equals(Accounts.str(p, "jid"))) {
                    throw new LocalServer.ApiError(40301, "not your post");
                }
                it.remove();
                return server.ok();
            }
        }
        throw new LocalServer.ApiError(40402, "no such post");
    }

    /** Makes a wish as its owner would (addwish); returns its goods_id. */
    public synchronized String addWish(String ownerJid, String title, boolean boss) {
        Wish w = new Wish();
        w.goodsId = String.valueOf(nextWishId++);
        w.ownerJid = ownerJid;
        w.companyId = companyOf(ownerJid);
        w.title = title;
        w.goodsType = boss ? 1 : 2;
        w.ctime = now();
        wishes.put(w.goodsId, w);
        return w.goodsId;
    }

    /** Posts under a wish as jid would (addpost). */
    public synchronized void addPost(String jid, String goodsId, String intro, boolean anonymous) {
        JsonObject post = new JsonObject();
        post.addProperty("post_id", String.valueOf(nextPostId++));
        post.addProperty("jid", jid);
        post.addProperty("goods_id", goodsId);
        post.addProperty("intro", intro);
        post.addProperty("ctime", now());
        post.addProperty("anonymous", anonymous ? 1 : 0);
        wishes.get(goodsId).posts.add(post);
    }

    /** The wish titles with their post texts and comments, as "title: intro/anon, ... | comment, ...". */
    public synchronized List<String> describe() {
        List<String> out = new ArrayList<String>();
        for (Wish w : wishes.values()) {
            StringBuilder b = new StringBuilder(w.title + ":");
            for (JsonObject p : w.posts) {
                b.append(' ').append(Accounts.str(p, "intro")).append('/').append(Accounts.str(p, "anonymous"));
            }
            b.append(" |");
            for (JsonObject c : w.comments) {
                b.append(' ').append(Accounts.str(c, "comment"));
            }
            out.add(b.toString());
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------

    private Wish wish(String goodsId) throws LocalServer.ApiError {
        Wish w = goodsId == null ? null : wishes.get(goodsId);
        if (w == null) {
            throw new LocalServer.ApiError(40402, "no such wish");
        }
        return w;
    }

    private String companyOf(String jid) {
        JsonObject user = server.getAccounts().userInfo(jid);
        String company = user == null ? null : Accounts.str(user, "company_id");
        return company == null ? "0" : company;
    }

    private LocalServer.Reply roles(List<Wish> list) {
        JsonArray roles = new JsonArray();
        for (Wish w : list) {
            roles.add(role(w));
        }
        JsonObject payload = new JsonObject();
        payload.add("list", roles);
        return server.ok(payload);
    }

    private JsonObject role(Wish w) {
        JsonObject role = new JsonObject();
        role.addProperty("goods_id", Integer.parseInt(w.goodsId));
        role.addProperty("avatar", "");
        role.addProperty("user_jid", w.ownerJid);
        role.addProperty("title", w.title);
        return role;
    }

    private JsonObject info(Wish w) {
        JsonObject info = new JsonObject();
        info.addProperty("jid", w.ownerJid);
        info.addProperty("company_id", w.companyId);
        info.addProperty("goods_id", w.goodsId);
        info.addProperty("user_jid", w.ownerJid);
        info.addProperty("title", w.title);
        info.addProperty("avatar", "");
        info.addProperty("goods_type", w.goodsType);
        info.addProperty("ctime", w.ctime);
        info.addProperty("good_count", w.posts.size());
        info.addProperty("comment_count", w.comments.size());
        if (!w.posts.isEmpty()) {
            info.add("post_info", withUser(w.posts.get(w.posts.size() - 1), "jid"));
        }
        return info;
    }

    /** A copy of a post or comment with the user info of the jid under key. */
    private JsonObject withUser(JsonObject post, String key) {
        JsonObject p = post.deepCopy();
        p.remove("client_sn");
        JsonObject user = server.getAccounts().userInfo(Accounts.str(post, key));
        if (user != null) {
            p.add("userinfo", user);
        }
        return p;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
