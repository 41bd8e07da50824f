package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A replacement of the app's backend for this machine: accounts. SMS codes (written to the log,
 * since no SMS leaves this machine), registration, sign-in, password reset and change, mobile
 * binding, profiles, user lookup and search, the app version and the H5 module switches, and the
 * balances (gold, roses, beans) that spending calls draw on. Replies have the shapes of the app's
 * LoginResult, AccountInfoResult, UserInfoMapResult, UserSearchResult, VersionResult and
 * ModuleResult.
 */
public class Accounts {

    static final int GOLD = 0;
    static final int ROSES = 1;
    static final int BEANS = 2;

    /** The service account the app's feedback entry (Mine, 意见反馈) chats with; no user list shows it. */
    static final String SERVICE_JID = "100000";

    private static final long CODE_TTL_MS = 10 * 60 * 1000L;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Profile keys a user may set (user/update, reg/step2); value and privacy are numbers. */
    private static final Set<String> PROFILE_KEYS = new HashSet<String>(Arrays.asList("avatar", "nickname", "status",
            "gender", "zodiac", "hobbies", "emotion", "hometown", "location", "voice", "value", "privacy", "birthday"));

    /** Growth levels 1 to 5 as {min, offset}: level n spans min to min + offset points. */
    private static final int[][] LEVELS = {{0, 100}, {100, 400}, {500, 1000}, {1500, 3500}, {5000, 10000}};

    private final LocalServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private long nextJid = 100001 + new SecureRandom().nextInt(899999);

    private String latestVersion = "1.1.0";
    private String downloadUrl;
    private String versionNotes;
    private int forceUpgrade;
    private final Map<String, JsonObject> h5Modules = new LinkedHashMap<String, JsonObject>();

    Accounts(LocalServer server) {
        this.server = server;
        setH5Module("account_flow_center", "web/happy/account/flow", false);
        setH5Module("user_offer_subject", "web/happy/offer", false);
        setH5Module("borrow_bean_center", "web/happy/bean/borrow", false);
        Account service = new Account();
        service.jid = SERVICE_JID;
        service.ctime = System.currentTimeMillis() / 1000;
        setPassword(service, randomHex(8));
        service.profile.addProperty("nickname", "意见反馈");
        accounts.put(service.jid, service);
    }

    static class Account {
        String jid;
        String username;
        String mobile;
        /** The WeChat openid bound to the account, or null. */
        String openid;
        String salt;
        String passwordHash;
        /** Issued at sign-in; the app signs requests and logs into the IM socket with it. */
        String token;
        String deviceId;
        long ctime;
        long loginTime;
        int vip;
        int score;
        /** A banned account cannot sign in. */
        boolean banned;
        final int[] balances = new int[3];
        final JsonObject profile = new JsonObject();
        final JsonObject setting = new JsonObject();
    }

    private static class Code {
        String code;
        String purpose;
        long expires;
    }

    void register() {
        server.route("GET", "api/members/reg/authcode", true, this::authCode);
        server.route("POST", "api/members/reg/step1", true, this::registerStep1);
        server.route("POST", "api/members/reg/step2", false, this::registerStep2);
        server.route("POST", "api/members/login/login", true, this::login);
        server.route("POST", "api/members/login/thirdlogin", true, this::thirdLogin);
        server.route("POST", "api/members/user/bindweixin", false, this::bindWeixin);
        server.route("POST", "api/members/resetpwd/step1", true, this::resetPassword);
        server.route("POST", "api/members/user/bindmobile", false, this::bindMobile);
        server.route("POST", "api/members/user/changepwd", false, this::changePassword);
        server.route("POST", "api/members/user/update", false, this::updateProfile);
        server.route("GET", "api/members/user/detail/{jid}", false, this::userDetail);
        server.route("POST", "api/members/user/infos", false, this::userInfos);
        server.route("GET", "api/members/user/search", false, this::search);
        server.route("GET", "api/members/app/version", true, this::appVersion);
        server.route("GET", "api/members/app/h5module", true, this::h5Module);
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    private LocalServer.Reply authCode(LocalServer.Call call) throws LocalServer.ApiError {
        String mobile = required(call.query("mobile"), "mobile");
        String from = call.query("from");
        synchronized (this) {
            boolean known = findByMobile(mobile) != null;
            if ("reg".equals(from) && known) {
                throw new LocalServer.ApiError(40103, "mobile already registered");
            }
            if ("resetpwd".equals(from) && !known) {
                throw new LocalServer.ApiError(40402, "no account with this mobile");
            }
            if (!"reg".equals(from) && !"resetpwd".equals(from)) {
                throw new LocalServer.ApiError(40001, "from must be reg or resetpwd");
            }
            Code code = new Code();
            code.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            code.purpose = from;
            code.expires = System.currentTimeMillis() + CODE_TTL_MS;
            codes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code.code);
        }
        return server.ok();
    }

    private LocalServer.Reply registerStep1(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String mobile = required(str(body, "mobile"), "mobile");
        String pwd = required(str(body, "pwd"), "pwd");
        synchronized (this) {
            if (findByMobile(mobile) != null) {
                throw new LocalServer.ApiError(40103, "mobile already registered");
            }
            takeCode(mobile, "reg", str(body, "cksn"));
            Account a = new Account();
            a.jid = String.valueOf(nextJid++);
            a.mobile = mobile;
            a.ctime = System.currentTimeMillis() / 1000;
            setPassword(a, pwd);
            a.setting.addProperty("notify_notify", 1);
            a.setting.addProperty("notify_detail", 1);
            a.setting.addProperty("notify_sound", 1);
            a.setting.addProperty("notify_vibrate", 1);
            a.setting.addProperty("no_disturb", 0);
            accounts.put(a.jid, a);
            signIn(a, str(body, "deviceid"));
            return server.ok(loginPayload(a));
        }
    }

    private LocalServer.Reply registerStep2(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        required(str(body, "nickname"), "nickname");
        synchronized (this) {
            applyProfile(accounts.get(call.jid), body);
        }
        return server.ok();
    }

    private LocalServer.Reply login(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String login = required(str(body, "login"), "login");
        String pwd = required(str(body, "pwd"), "pwd");
        synchronized (this) {
            Account a = findByMobile(login);
            if (a == null) {
                for (Account each : accounts.values()) {
                    if (login.equals(each.username)) {
                        a = each;
                    }
                }
            }
            if (a == null || !a.passwordHash.equals(hash(a.salt, pwd))) {
                throw new LocalServer.ApiError(40102, "wrong account or password");
            }
            if (a.banned) {
                throw new LocalServer.ApiError(40398, "account banned");
            }
            signIn(a, str(body, "deviceid"));
            return server.ok(loginPayload(a));
        }
    }

    /** WeChat sign-in with a token WeChat issued: the account bound to the openid, or a new one without a profile. */
    private LocalServer.Reply thirdLogin(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String openid = weixinOpenid(body);
        synchronized (this) {
            Account a = findByOpenid(openid);
            if (a == null) {
                a = new Account();
                a.jid = String.valueOf(nextJid++);
                a.openid = openid;
                a.ctime = System.currentTimeMillis() / 1000;
                setPassword(a, randomHex(8));
                accounts.put(a.jid, a);
            }
            signIn(a, str(body, "deviceid"));
            return server.ok(loginPayload(a));
        }
    }

    private LocalServer.Reply bindWeixin(LocalServer.Call call) throws LocalServer.ApiError {
        String openid = weixinOpenid(call.json());
        synchronized (this) {
            Account a = accounts.get(call.jid);
            Account owner = findByOpenid(openid);
            if (owner != null && owner != a) {
                throw new LocalServer.ApiError(40311, "weixin already bound");
            }
            a.openid = openid;
            return server.ok(loginPayload(a));
        }
    }

    private String weixinOpenid(JsonObject body) throws LocalServer.ApiError {
        String openid = required(str(body, "openid"), "openid");
        if (!"weixin".equals(str(body, "source")) || !server.getWeChat().isValid(str(body, "access_token"), openid)) {
            throw new LocalServer.ApiError(40304, "weixin token invalid");
        }
        return openid;
    }

    private LocalServer.Reply resetPassword(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String mobile = required(str(body, "mobile"), "mobile");
        String pwd = required(str(body, "pwd"), "pwd");
        synchronized (this) {
            Account a = findByMobile(mobile);
            if (a == null) {
                throw new LocalServer.ApiError(40402, "no account with this mobile");
            }
            takeCode(mobile, "resetpwd", str(body, "cksn"));
            setPassword(a, pwd);
            // Sessions signed with the old token end here.
            a.token = null;
        }
        return server.ok();
    }

    private LocalServer.Reply bindMobile(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String mobile = required(str(body, "mobile"), "mobile");
        String pwd = required(str(body, "pwd"), "pwd");
        synchronized (this) {
            Account a = accounts.get(call.jid);
            Account owner = findByMobile(mobile);
            if (owner != null && owner != a) {
                throw new LocalServer.ApiError(40103, "mobile already registered");
            }
            takeCode(mobile, "reg", str(body, "cksn"));
            a.mobile = mobile;
            setPassword(a, pwd);
            return server.ok(loginPayload(a));
        }
    }

    private LocalServer.Reply changePassword(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String oldPwd = required(str(body, "old_pwd"), "old_pwd");
        String pwd = required(str(body, "pwd"), "pwd");
        synchronized (this) {
            Account a = accounts.get(call.jid);
            if (!a.passwordHash.equals(hash(a.salt, oldPwd))) {
                throw new LocalServer.ApiError(40102, "wrong password");
            }
            setPassword(a, pwd);
            return server.ok(loginPayload(a));
        }
    }

    private LocalServer.Reply updateProfile(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        synchronized (this) {
            applyProfile(accounts.get(call.jid), body);
        }
        return server.ok();
    }

    private LocalServer.Reply userDetail(LocalServer.Call call) throws LocalServer.ApiError {
        synchronized (this) {
            Account a = accounts.get(call.var("jid"));
            if (a == null) {
                throw new LocalServer.ApiError(40402, "no such user");
            }
            JsonObject info = userInfo(a);
            server.getFriends().addRelation(call.jid, info);
            JsonObject payload = new JsonObject();
            payload.add("account_info", info);
            return server.ok(payload);
        }
    }

    private LocalServer.Reply userInfos(LocalServer.Call call) throws LocalServer.ApiError {
        JsonArray jids = call.jsonArray();
        JsonObject infos = new JsonObject();
        synchronized (this) {
            for (JsonElement e : jids) {
                Account a = e.isJsonPrimitive() ? accounts.get(e.getAsString()) : null;
                if (a != null) {
                    infos.add(a.jid, userInfo(a));
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("infos", infos);
        return server.ok(payload);
    }

    private LocalServer.Reply search(LocalServer.Call call) throws LocalServer.ApiError {
        String query = required(call.query("query"), "query").trim();
        String lower = query.toLowerCase(Locale.ROOT);
        JsonArray users = new JsonArray();
        synchronized (this) {
            for (Account a : accounts.values()) {
                String nickname = str(a.profile, "nickname");
                if (query.equals(a.jid) || query.equals(a.username) || query.equals(a.mobile)
                        || ("0086" + query).equals(a.mobile)
                        || (nickname != null && !lower.isEmpty() && nickname.toLowerCase(Locale.ROOT).contains(lower))) {
                    users.add(userInfo(a));
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("totalcount", users.size());
        payload.add("users", users);
        return server.ok(payload);
    }

    private LocalServer.Reply appVersion(LocalServer.Call call) {
        String current = call.header("X-Qudian-Appver");
        String agent = call.header("User-Agent");
        if (current == null && agent != null && agent.split(" ").length > 1) {
            current = agent.split(" ")[1];
        }
        JsonObject app = new JsonObject();
        synchronized (this) {
            app.addProperty("app_version", latestVersion);
            app.addProperty("download_url", downloadUrl);
            app.addProperty("force_upgrade", forceUpgrade);
            app.addProperty("description", versionNotes);
            app.addProperty("user_notice", 0);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("is_upgrade", current != null && compareVersions(app.get("app_version").getAsString(), current) > 0 ? 1 : 0);
        payload.add("app", app);
        return server.ok(payload);
    }

    private LocalServer.Reply h5Module(LocalServer.Call call) {
        JsonObject list = new JsonObject();
        synchronized (this) {
            for (Map.Entry<String, JsonObject> m : h5Modules.entrySet()) {
                JsonObject module = m.getValue().deepCopy();
                String url = module.get("goto_data").getAsString();
                if (!url.contains("://")) {
                    module.addProperty("goto_data", server.getBaseUrl() + url);
                }
                list.add(m.getKey(), module);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("h5_module_list", list);
        return server.ok(payload);
    }

    // ---------------------------------------------------------------------------------------------
    // Settings and state for the server's owner (tests) and the other parts of the server

    /** The version the app is told is the latest, with its download page and notes. */
    public synchronized void setLatestVersion(String version, String downloadUrl, String notes, boolean force) {
        this.latestVersion = version;
        this.downloadUrl = downloadUrl;
        this.versionNotes = notes;
        this.forceUpgrade = force ? 1 : 0;
    }

    /** An H5 module switch; a url without a scheme is taken relative to the server's base URL. */
    public synchronized void setH5Module(String name, String url, boolean open) {
        JsonObject module = new JsonObject();
        module.addProperty("goto_data", url);
        module.addProperty("is_open", open ? 1 : 0);
        h5Modules.put(name, module);
    }

    /** The code last sent to mobile and not yet used, or null. */
    public synchronized String getSmsCode(String mobile) {
        Code code = codes.get(mobile);
        return code == null ? null : code.code;
    }

    /**
     * For tests that are not about registration: an account with this mobile (as the app sends it,
     * e.g. "0086" + 11 digits) and password; with a nickname, its profile is complete (gender m,
     * birthday, zodiac), else empty. Returns the jid.
     */
    public synchronized String createUser(String mobile, String pwd, String nickname) {
        Account a = new Account();
        a.jid = String.valueOf(nextJid++);
        a.mobile = mobile;
        a.ctime = System.currentTimeMillis() / 1000;
        setPassword(a, pwd);
        if (nickname != null) {
            a.profile.addProperty("nickname", nickname);
            a.profile.addProperty("gender", "m");
            a.profile.addProperty("birthday", "1995-05-05");
            a.profile.addProperty("zodiac", "金牛座");
        }
        accounts.put(a.jid, a);
        return a.jid;
    }

    /** The profile value the server holds for key, or null. */
    public synchronized String getProfile(String jid, String key) {
        return str(account(jid).profile, key);
    }

    /** Sets a profile value as the user's own user/update would (e.g. "value", "voice"). */
    public synchronized void setProfile(String jid, String key, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(key, value);
        try {
            applyProfile(account(jid), body);
        } catch (LocalServer.ApiError e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** The jid registered with this mobile, or null. */
    public synchronized String findJid(String mobile) {
        Account a = findByMobile(mobile);
        return a == null ? null : a.jid;
    }

    public synchronized boolean exists(String jid) {
        return accounts.containsKey(jid);
    }

    /** The token issued at the user's last sign-in, or null. */
    synchronized String getToken(String jid) {
        Account a = accounts.get(jid);
        return a == null ? null : a.token;
    }

    synchronized void setBalance(String jid, int kind, int n) {
        account(jid).balances[kind] = n;
    }

    synchronized int getBalance(String jid, int kind) {
        return account(jid).balances[kind];
    }

    public synchronized void setBanned(String jid, boolean banned) {
        account(jid).banned = banned;
    }

    public synchronized void setVip(String jid, int level) {
        account(jid).vip = level;
    }

    synchronized int getVip(String jid) {
        return account(jid).vip;
    }

    /** Sets a profile value only the server writes (such as own_room_id). */
    synchronized void putProfile(String jid, String key, long value) {
        account(jid).profile.addProperty(key, value);
    }

    /** Whether token is the one jid's session holds (the game room server's check). */
    synchronized boolean checkToken(String jid, String token) {
        Account a = accounts.get(jid);
        return a != null && a.token != null && a.token.equals(token);
    }

    /** The jids of every account but the service account, oldest first. */
    synchronized java.util.List<String> jids() {
        java.util.List<String> jids = new java.util.ArrayList<String>(accounts.keySet());
        jids.remove(SERVICE_JID);
        return jids;
    }

    /**
     * Takes n of a balance, failing as the app expects when it is short: gold with 40322, roses
     * and beans with 40199 and a message the app shows.
     */
    synchronized void spend(String jid, int kind, int n) throws LocalServer.ApiError {
        Account a = account(jid);
        if (n < 0) {
            throw new LocalServer.ApiError(40001, "negative amount");
        }
        if (a.balances[kind] < n) {
            if (kind == GOLD) {
                throw new LocalServer.ApiError(40322, "not enough gold");
            }
            throw new LocalServer.ApiError(40199, kind == ROSES ? "玫瑰不足" : "豆子不足");
        }
        a.balances[kind] -= n;
    }

    /** Gives n of a balance, as when a gift or a payment arrives. */
    synchronized void earn(String jid, int kind, int n) {
        account(jid).balances[kind] += n;
    }

    /** Fails with 40323 when the user's VIP level is below level. */
    synchronized void requireVip(String jid, int level) throws LocalServer.ApiError {
        if (account(jid).vip < level) {
            throw new LocalServer.ApiError(40323, "VIP level too low");
        }
    }

    /** Sets a field of the user's info that the app does not set itself (company, building). */
    synchronized void setInfo(String jid, String key, JsonElement value) {
        account(jid).profile.add(key, value.deepCopy());
    }

    /** The user's UserInfo JSON, or null for an unknown jid. */
    synchronized JsonObject userInfo(String jid) {
        Account a = accounts.get(jid);
        return a == null ? null : userInfo(a);
    }

    /** The live profile object of a user (moments are kept in it), or null for an unknown jid. */
    synchronized JsonObject profile(String jid) {
        Account a = accounts.get(jid);
        return a == null ? null : a.profile;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private Account account(String jid) {
        Account a = accounts.get(jid);
        if (a == null) {
            throw new IllegalArgumentException("no such user: " + jid);
        }
        return a;
    }

    private Account findByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account findByOpenid(String openid) {
        for (Account a : accounts.values()) {
            if (openid.equals(a.openid)) {
                return a;
            }
        }
        return null;
    }

    /** The WeChat openid bound to the user, or null. */
    public synchronized String getOpenid(String jid) {
        return account(jid).openid;
    }

    private void takeCode(String mobile, String purpose, String typed) throws LocalServer.ApiError {
        Code code = codes.get(mobile);
        if (code == null || !code.purpose.equals(purpose) || code.expires < System.currentTimeMillis()
                || !code.code.equals(typed)) {
            throw new LocalServer.ApiError(40101, "wrong or expired code");
        }
        codes.remove(mobile);
    }

    private void setPassword(Account a, String pwd) {
        a.salt = randomHex(8);
        a.passwordHash = hash(a.salt, pwd);
    }

    private void signIn(Account a, String deviceId) {
        a.token = randomHex(16);
        a.deviceId = deviceId;
        a.loginTime = System.currentTimeMillis() / 1000;
    }

    private void applyProfile(Account a, JsonObject body) throws LocalServer.ApiError {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey();
            if (!PROFILE_KEYS.contains(key)) {
                continue;
            }
            JsonElement value = e.getValue();
            if (key.equals("hobbies")) {
                if (!value.isJsonArray()) {
                    throw new LocalServer.ApiError(40001, "hobbies must be a list");
                }
                a.profile.add(key, value);
            } else if (key.equals("value") || key.equals("privacy")) {
                try {
                    a.profile.addProperty(key, Integer.parseInt(value.getAsString()));
                } catch (RuntimeException ex) {
                    throw new LocalServer.ApiError(40001, key + " must be a number");
                }
            } else if (key.equals("gender") && !value.getAsString().equals("m") && !value.getAsString().equals("f")) {
                throw new LocalServer.ApiError(40001, "gender must be m or f");
            } else {
                a.profile.addProperty(key, value.isJsonNull() ? "" : value.getAsString());
            }
        }
    }

    private JsonObject loginPayload(Account a) {
        JsonObject login = new JsonObject();
        login.addProperty("jid", a.jid);
        login.addProperty("username", a.username);
        login.addProperty("mobile", a.mobile);
        login.addProperty("third_uuid", a.openid);
        login.addProperty("pwd", a.token);
        login.addProperty("game_token", a.token);
        login.addProperty("deviceId", a.deviceId);
        login.addProperty("account_type", 0);
        login.addProperty("ctime", String.valueOf(a.ctime));
        login.addProperty("login_time", String.valueOf(a.loginTime));
        JsonObject setting = a.setting.deepCopy();
        setting.addProperty("jid", a.jid);
        JsonObject levels = new JsonObject();
        for (int i = 0; i < LEVELS.length; i++) {
            JsonObject level = new JsonObject();
            level.addProperty("min", LEVELS[i][0]);
            level.addProperty("offset", LEVELS[i][1]);
            levels.add(String.valueOf(i + 1), level);
        }
        JsonObject payload = new JsonObject();
        payload.add("login", login);
        payload.add("account", userInfo(a));
        payload.add("notify_setting", setting);
        payload.add("game_growth_level_list", levels);
        payload.add("invite_company_list", new JsonArray());
        return payload;
    }

    private JsonObject userInfo(Account a) {
        JsonObject info = a.profile.deepCopy();
        info.addProperty("jid", a.jid);
        info.addProperty("ctime", String.valueOf(a.ctime));
        info.addProperty("gold_num", a.balances[GOLD]);
        info.addProperty("flowers_num", a.balances[ROSES]);
        info.addProperty("vip", a.vip);
        int level = 1;
        for (int i = 0; i < LEVELS.length; i++) {
            if (a.score >= LEVELS[i][0]) {
                level = i + 1;
            }
        }
        info.addProperty("score", a.score);
        info.addProperty("level", level);
        return info;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String required(String value, String name) throws LocalServer.ApiError {
        if (value == null || value.isEmpty()) {
            throw new LocalServer.ApiError(40001, name + " is required");
        }
        return value;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hash(String salt, String pwd) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
