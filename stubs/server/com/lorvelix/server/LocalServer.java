package com.lorvelix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A replacement of the app's backend for this machine: one in-process server on loopback that does
 * the work of the calls the app makes, with its state in memory. HTTP (accounts, dispatch,
 * storage) runs on a JDK HttpServer and the IM socket on a ServerSocket, both on free ports.
 * start() and stop() run it; pointAppAtServer() makes the app's UrlConfig use it.
 *
 * Replies follow the app's envelope: a success is HTTP 200 with {"ret":"succ", ...}, an error is
 * {"ret":"fail","code":..,"message":..} with a 4xx/5xx status, so that every listener of the app
 * takes its failure path and maps the code to its own text.
 */
public class LocalServer {

    /** The system property the app's UrlConfig reads its base URL from. */
    public static final String URL_PROPERTY = "lorvelix.server.url";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Route> routes = new ArrayList<Route>();
    private final Accounts accounts;
    private final ImServer im;
    private final Storage storage;
    private final Signatures signatures;
    private final WeChat weChat = new WeChat(this);
    private Friends friends;
    private Groups groups;
    private Moments moments;
    private final Rooms rooms;
    private final Trade trade = new Trade(this);
    private Wishes wishes;
    private Companies companies;

    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private HttpServer http;
    private ExecutorService executor;

    public LocalServer() {
        this(null);
    }

    /**
     * baseKey is the value the app's KeyChain yields; it goes into every request signature.
     */
    public LocalServer(String baseKey) {
        accounts = new Accounts(this);
        signatures = new Signatures(accounts, baseKey);
        im = new ImServer(accounts);
        storage = new Storage(this);
        accounts.register();
        new Dispatch(this).register();
        storage.register();
        new Maps(this).register();
        weChat.register();
        (friends = new Friends(this)).register();
        new Chat(this, accounts).register();
        (groups = new Groups(this)).register();
        (moments = new Moments(this)).register();
        (rooms = new Rooms(this, accounts)).register();
        trade.register();
        (wishes = new Wishes(this)).register();
        (companies = new Companies(this)).register();
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        im.start(loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        System.out.println("Local server on " + getBaseUrl() + ", IM socket on 127.0.0.1:" + im.getPort());
    }

    public synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        executor.shutdownNow();
        im.stop();
        http = null;
        executor = null;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getImPort() {
        return im.getPort();
    }

    /** http://127.0.0.1:port/ of the running server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort() + "/";
    }

    /** Points the app's base URL (UrlConfig) at this running server. */
    public void pointAppAtServer() {
        System.setProperty(URL_PROPERTY, getBaseUrl());
        System.setProperty("lorvelix.weixin.url", getBaseUrl() + "sns/");
        System.setProperty("lorvelix.map.url", getBaseUrl() + "place/");
    }

    public void setBaseKey(String baseKey) {
        signatures.setBaseKey(baseKey);
    }

    /** With false, a request's X-Qudian-Jid is taken without checking its signature. */
    public void setVerifySignatures(boolean verify) {
        signatures.setVerify(verify);
    }

    public Accounts getAccounts() {
        return accounts;
    }

    public ImServer getIm() {
        return im;
    }

    public WeChat getWeChat() {
        return weChat;
    }

    public Friends getFriends() {
        return friends;
    }

    public Groups getGroups() {
        return groups;
    }

    public Moments getMoments() {
        return moments;
    }

    public Rooms getRooms() {
        return rooms;
    }

    public Companies getCompanies() {
        return companies;
    }

    public Wishes getWishes() {
        return wishes;
    }

    public Storage getStorage() {
        return storage;
    }

    public Trade getTrade() {
        return trade;
    }

    /** The code last sent to mobile and not yet used, or null. */
    public String getSmsCode(String mobile) {
        return accounts.getSmsCode(mobile);
    }

    public void setGold(String jid, int n) {
        accounts.setBalance(jid, Accounts.GOLD, n);
    }

    public void setRoses(String jid, int n) {
        accounts.setBalance(jid, Accounts.ROSES, n);
    }

    public void setBeans(String jid, int n) {
        accounts.setBalance(jid, Accounts.BEANS, n);
    }

    public void setVip(String jid, int level) {
        accounts.setVip(jid, level);
    }

    public int getGold(String jid) {
        return accounts.getBalance(jid, Accounts.GOLD);
    }

    public int getRoses(String jid) {
        return accounts.getBalance(jid, Accounts.ROSES);
    }

    public int getBeans(String jid) {
        return accounts.getBalance(jid, Accounts.BEANS);
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    /**
     * Serves method + path (no leading "/"; "{x}" matches one path segment, a trailing "**" the
     * rest). An open route also takes unsigned calls; the others need a signed-in caller.
     */
    void route(String method, String path, boolean open, Handler handler) {
        routes.add(new Route(method, path.split("/"), open, handler));
    }

    /** Whether no HTTP call is being answered. */
    public boolean isIdle() {
        return busy.get() == 0;
    }

    private void serve(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            busy.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, readAll(exchange.getRequestBody()));
            reply = dispatch(call);
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(50001, String.valueOf(e));
        }
        send(exchange, reply);
    }

    private Reply dispatch(Call call) throws ApiError {
        for (Route route : routes) {
            if (route.method.equals(call.method) && route.match(call)) {
                call.jid = signatures.check(call, route.open);
                if (call.jid == null && !route.open) {
                    throw new ApiError(40302, "sign in first");
                }
                return route.handler.handle(call);
            }
        }
        throw new ApiError(40401, "no such resource: " + call.method + " " + call.path);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /**
     * {"ret":"succ"} plus the payload. The app takes any body holding the words fail, code and ret
     * for a failure, so "fail" inside string values is written with an escaped letter, which
     * parses back to the same text.
     */
    Reply ok(JsonObject payload) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", "succ");
        if (payload != null) {
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
        }
        String text = gson.toJson(body).replace("fail", "f\\u0061il");
        return new Reply(200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), null);
    }

    Reply ok() {
        return ok(null);
    }

    Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", "fail");
        body.addProperty("code", code);
        body.addProperty("message", message);
        int status = code >= 50000 ? 500 : code >= 40400 ? 404 : code >= 40300 ? 403 : code >= 40100 && code < 40199 ? 401 : 400;
        return new Reply(status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    interface Handler {
        Reply handle(Call call) throws ApiError;
    }

    /** A business error: the app reads code (see its HttpException) and message. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Reply redirect(String location) {
            return new Reply(302, null, null, location);
        }
    }

    /** One request: raw path and query as sent, decoded path variables and query values. */
    static class Call {
        final String method;
        /** Raw (still percent-encoded) path without the leading "/". */
        final String path;
        final String rawPath;
        final String rawQuery;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query = new HashMap<String, String>();
        final Map<String, String> vars = new HashMap<String, String>();
        /** The signed-in caller, or null. */
        String jid;

        Call(HttpExchange exchange, byte[] body) {
            method = exchange.getRequestMethod();
            rawPath = exchange.getRequestURI().getRawPath();
            path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            rawQuery = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            this.body = body;
            if (rawQuery != null) {
                for (String item : rawQuery.split("&")) {
                    int eq = item.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(item.substring(0, eq)), decode(item.substring(eq + 1)));
                    } else if (!item.isEmpty()) {
                        query.put(decode(item), "");
                    }
                }
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String query(String name) {
            return query.get(name);
        }

        String var(String name) {
            return vars.get(name);
        }

        JsonObject json() throws ApiError {
            JsonElement e = parse();
            if (!e.isJsonObject()) {
                throw new ApiError(40001, "a JSON object is expected");
            }
            return e.getAsJsonObject();
        }

        JsonArray jsonArray() throws ApiError {
            JsonElement e = parse();
            if (!e.isJsonArray()) {
                throw new ApiError(40001, "a JSON array is expected");
            }
            return e.getAsJsonArray();
        }

        private JsonElement parse() throws ApiError {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new ApiError(40001, "bad JSON body");
            }
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** In a path, "+" is itself, not a space. */
        static String decodePath(String s) {
            return decode(s.replace("+", "%2B"));
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String[] parts, boolean open, Handler handler) {
            this.method = method;
            this.parts = parts;
            this.open = open;
            this.handler = handler;
        }

        boolean match(Call call) {
            String[] segs = call.path.split("/", -1);
            Map<String, String> vars = new HashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("**")) {
                    if (i >= segs.length) {
                        return false;
                    }
                    StringBuilder rest = new StringBuilder();
                    for (int j = i; j < segs.length; j++) {
                        rest.append(j > i ? "/" : "").append(Call.decodePath(segs[j]));
                    }
                    vars.put("**", rest.toString());
                    call.vars.putAll(vars);
                    return true;
                }
                if (i >= segs.length) {
                    return false;
                }
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), Call.decodePath(segs[i]));
                } else if (!parts[i].equals(segs[i])) {
                    return false;
                }
            }
            if (segs.length != parts.length) {
                return false;
            }
            call.vars.putAll(vars);
            return true;
        }
    }
}
