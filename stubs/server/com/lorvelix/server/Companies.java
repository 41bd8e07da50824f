package com.lorvelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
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
 * A replacement of the app's backend for this machine: companies and office buildings. Users add
 * and find companies and buildings, join one of each (bindcompany), have their building verified
 * by being within 500 m of it (the location headers of the call), have their company verified by
 * colleagues whose company is verified, invite users into their company, and report false company
 * or building information. A user's company and building are part of the user info the account
 * calls return (company_id, company_info, company_valid, build_id, build_info, build_valid,
 * witness).
 */
public class Companies {

    /** How near (in metres) a user must be to a building for its verification. */
    static final double BUILDING_RADIUS = 500;
    /** How many verified colleagues verify a user's company. */
    static final int WITNESSES_NEEDED = 2;

    private final LocalServer server;
    private final Map<Integer, JsonObject> companies = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> buildings = new LinkedHashMap<Integer, JsonObject>();
    /** jid → the jids that vouched for the user's present company. */
    private final Map<String, Set<String>> witnesses = new HashMap<String, Set<String>>();
    /** jid → the company ids the user is invited into. */
    private final Map<String, Set<Integer>> invites = new HashMap<String, Set<Integer>>();
    private int nextCompanyId = 101;
    private int nextBuildingId = 501;

    Companies(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "api/members/company/near", false, this::nearCompanies);
        server.route("GET", "api/members/company/search", false, this::searchCompanies);
        server.route("POST", "api/members/company/add", false, this::addCompany);
        server.route("GET", "api/members/build/near", false, this::nearBuildings);
        server.route("GET", "api/members/build/search", false, this::searchBuildings);
        server.route("POST", "api/members/build/add", false, this::addBuilding);
        server.route("POST", "api/members/user/bindcompany", false, this::bind);
        server.route("GET", "api/members/user/invitecompany", false, this::invitesOf);
        server.route("POST", "api/members/company/invite", false, this::invite);
        server.route("POST", "api/members/company/agree", false, this::agree);
        server.route("POST", "api/members/auth/detail", false, this::authDetail);
        server.route("POST", "api/members/auth/authbuild", false, this::authBuilding);
        server.route("POST", "api/members/auth/authcompany", false, this::authCompany);
    }

    // ---------------------------------------------------------------------------------------------
    // Companies and buildings

    /** All companies, those with the most members first. */
    private synchronized LocalServer.Reply nearCompanies(LocalServer.Call call) {
        List<JsonObject> all = new ArrayList<JsonObject>(companies.values());
        all.sort((a, b) -> b.get("register_user_num").getAsInt() - a.get("register_user_num").getAsInt());
        return list(all);
    }

    private synchronized LocalServer.Reply searchCompanies(LocalServer.Call call) throws LocalServer.ApiError {
        String query = Accounts.required(call.query("query"), "query");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : companies.values()) {
            if (c.get("company_name").getAsString().contains(query)) {
                found.add(c);
            }
        }
        return list(found);
    }

    private synchronized LocalServer.Reply addCompany(LocalServer.Call call) throws LocalServer.ApiError {
        String name = trimmed(Accounts.str(call.json(), "company_name"), "company_name");
        for (JsonObject c : companies.values()) {
            if (c.get("company_name").getAsString().equals(name)) {
                throw new LocalServer.ApiError(40009, "公司已存在");
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("company_inco", companies.get(addCompany(call.jid, name)));
        return server.ok(payload);
    }

    /** The company's buildings, the nearest to the caller first when the call tells where it is. */
    private synchronized LocalServer.Reply nearBuildings(LocalServer.Call call) throws LocalServer.ApiError {
        int company = number(Accounts.required(call.query("company_id"), "company_id"));
        double[] here = where(call);
        List<JsonObject> of = new ArrayList<JsonObject>();
        for (JsonObject b : buildings.values()) {
            if (b.get("company_id").getAsInt() == company) {
                of.add(b);
            }
        }
        if (here != null) {
            of.sort((a, b) -> Double.compare(distance(here, a), distance(here, b)));
        }
        return list(of);
    }

    private synchronized LocalServer.Reply searchBuildings(LocalServer.Call call) throws LocalServer.ApiError {
        String query = Accounts.required(call.query("query"), "query");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject b : buildings.values()) {
            if (b.get("build_name").getAsString().contains(query)) {
                found.add(b);
            }
        }
        return list(found);
    }

    private synchronized LocalServer.Reply addBuilding(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String name = trimmed(Accounts.str(body, "build_name"), "build_name");
        int company = company(Accounts.str(body, "company_id")).get("company_id").getAsInt();
        Double lat = decimal(Accounts.str(body, "lat"));
        Double lng = decimal(Accounts.str(body, "lng"));
        JsonObject payload = new JsonObject();
        payload.add("build_info", buildings.get(addBuilding(call.jid, company, name, lat, lng)));
        return server.ok(payload);
    }

    /** Joins a building and a company; a new company or building starts unverified. */
    private synchronized LocalServer.Reply bind(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        JsonObject company = company(Accounts.str(body, "company_id"));
        JsonObject building = building(Accounts.str(body, "build_id"));
        join(call.jid, company.get("company_id").getAsInt(), building.get("build_id").getAsInt(), false);
        return accountInfo(call.jid);
    }

    private synchronized LocalServer.Reply invitesOf(LocalServer.Call call) {
        JsonArray list = new JsonArray();
        for (int id : invites.getOrDefault(call.jid, new LinkedHashSet<Integer>())) {
            JsonObject c = companies.get(id);
            JsonObject invite = new JsonObject();
            invite.addProperty("company_id", id);
            invite.addProperty("company_name", c.get("company_name").getAsString());
            invite.addProperty("alias", c.get("alias").getAsString());
            list.add(invite);
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    /** A verified member invites a user who is not yet in the company. */
    private synchronized LocalServer.Reply invite(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        String jid = Accounts.required(Accounts.str(body, "jid"), "jid");
        int company = company(Accounts.str(body, "company_id")).get("company_id").getAsInt();
        JsonObject me = server.getAccounts().userInfo(call.jid);
        if (intOf(me, "company_id") != company || intOf(me, "company_valid") != 1) {
            throw new LocalServer.ApiError(40301, "只有公司已认证的成员可以邀请");
        }
        JsonObject user = server.getAccounts().userInfo(jid);
        if (user == null) {
            throw new LocalServer.ApiError(40401, "no such user");
        }
        if (intOf(user, "company_id") == company) {
            throw new LocalServer.ApiError(40009, "对方已在该公司");
        }
        invites.computeIfAbsent(jid, k -> new LinkedHashSet<Integer>()).add(company);
        // The invitee hears of it as a company-invitation notice (10013, subtype 4011).
        JsonObject notice = new JsonObject();
        notice.addProperty("messagesubtype", "4011");
        notice.addProperty("action", 1);
        String name = companies.get(company).get("company_name").getAsString();
        notice.addProperty("content", Accounts.str(me, "nickname") + "邀请你加入" + name);
        JsonObject from = new JsonObject();
        from.addProperty("jid", call.jid);
        from.addProperty("nickname", Accounts.str(me, "nickname"));
        notice.add("friend", from);
        JsonObject info = new JsonObject();
        info.addProperty("company_id", company);
        info.addProperty("company_name", name);
        notice.add("company", info);
        server.getIm().deliver(call.jid, jid, 10013, new byte[0], notice.toString().getBytes(StandardCharsets.UTF_8));
        return server.ok();
    }

    /** Accepting an invitation joins the company, verified by the invitation; either answer ends it. */
    private synchronized LocalServer.Reply agree(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject body = call.json();
        int company = number(Accounts.str(body, "company_id"));
        Set<Integer> mine = invites.get(call.jid);
        if (mine == null || !mine.remove(company)) {
            throw new LocalServer.ApiError(40402, "no such invitation");
        }
        if ("1".equals(Accounts.str(body, "agree"))) {
            JsonObject me = server.getAccounts().userInfo(call.jid);
            join(call.jid, company, intOf(me, "build_id"), true);
        }
        return server.ok();
    }

    // ---------------------------------------------------------------------------------------------
    // Verification and reports

    /** A user's info as the caller sees it: is_auth_relation tells whether the caller vouched. */
    private synchronized LocalServer.Reply authDetail(LocalServer.Call call) throws LocalServer.ApiError {
        String jid = Accounts.required(Accounts.str(call.json(), "auth_jid"), "auth_jid");
        return detail(call.jid, jid);
    }

    /** The caller's building is verified when the call comes from within 500 m of it. */
    private synchronized LocalServer.Reply authBuilding(LocalServer.Call call) throws LocalServer.ApiError {
        JsonObject building = building(Accounts.str(call.json(), "build_id"));
        JsonObject me = server.getAccounts().userInfo(call.jid);
        if (intOf(me, "build_id") != building.get("build_id").getAsInt()) {
            throw new LocalServer.ApiError(40001, "不是你的写字楼");
        }
        double[] here = where(call);
        if (here == null) {
            throw new LocalServer.ApiError(40001, "无法获取你现在的位置");
        }
        if (building.has("lat") && distance(here, building) <= BUILDING_RADIUS) {
            server.getAccounts().setInfo(call.jid, "build_valid", new JsonPrimitive(1));
        }
        return accountInfo(call.jid);
    }

    /** A colleague with a verified company vouches for a user of the same company. */
    private synchronized LocalServer.Reply authCompany(LocalServer.Call call) throws LocalServer.ApiError {
        String jid = Accounts.required(Accounts.str(call.json(), "auth_jid"), "auth_jid");
        JsonObject me = server.getAccounts().userInfo(call.jid);
        JsonObject user = server.getAccounts().userInfo(jid);
        if (user == null) {
            throw new LocalServer.ApiError(40401, "no such user");
        }
        if (intOf(me, "company_valid") != 1 || intOf(me, "company_id") != intOf(user, "company_id") || jid.equals(call.jid)) {
            throw new LocalServer.ApiError(40301, "只能为同公司的同事认证");
        }
        Set<String> by = witnesses.computeIfAbsent(jid, k -> new LinkedHashSet<String>());
        by.add(call.jid);
        if (by.size() >= WITNESSES_NEEDED) {
            server.getAccounts().setInfo(jid, "company_valid", new JsonPrimitive(1));
        }
        return detail(call.jid, jid);
    }

    // ---------------------------------------------------------------------------------------------
    // For tests, as the backend's own data

    /** Adds a company as jid would; returns its id. */
    public synchronized int addCompany(String jid, String name) {
        JsonObject c = new JsonObject();
        int id = nextCompanyId++;
        c.addProperty("company_id", id);
        c.addProperty("company_name", name);
        c.addProperty("alias", name);
        c.addProperty("jid", jid);
        c.addProperty("is_open", 1);
        c.addProperty("register_user_num", 0);
        c.addProperty("general_user_num", 0);
        c.addProperty("ctime", now());
        companies.put(id, c);
        return id;
    }

    /** Adds a building of a company at lat/lng (either may be null); returns its id. */
    public synchronized int addBuilding(String jid, int companyId, String name, Double lat, Double lng) {
        JsonObject b = new JsonObject();
        int id = nextBuildingId++;
        b.addProperty("build_id", String.valueOf(id));
        b.addProperty("build_name", name);
        b.addProperty("alias", name);
        b.addProperty("jid", jid);
        b.addProperty("company_id", companyId);
        b.addProperty("is_open", "1");
        if (lat != null && lng != null) {
            b.addProperty("lat", String.valueOf(lat));
            b.addProperty("lng", String.valueOf(lng));
        }
        b.addProperty("ctime", now());
        buildings.put(id, b);
        return id;
    }

    /** The companies jid is invited into and has not answered. */
    public synchronized Set<Integer> getInvites(String jid) {
        return new LinkedHashSet<Integer>(invites.getOrDefault(jid, new LinkedHashSet<Integer>()));
    }

    /** The company jid belongs to (0: none). */
    public synchronized int companyOf(String jid) {
        return intOf(server.getAccounts().userInfo(jid), "company_id");
    }

    /** Puts a user into a company and building (0: none), with the company verified or not. */
    public synchronized void join(String jid, int companyId, int buildId, boolean companyValid) {
        Accounts accounts = server.getAccounts();
        JsonObject before = accounts.userInfo(jid);
        int oldCompany = intOf(before, "company_id");
        if (oldCompany != companyId) {
            if (companies.containsKey(oldCompany)) {
                count(companies.get(oldCompany), -1);
            }
            count(companies.get(companyId), 1);
            witnesses.remove(jid);
            accounts.setInfo(jid, "company_id", new JsonPrimitive(companyId));
            accounts.setInfo(jid, "company_info", companies.get(companyId));
            accounts.setInfo(jid, "company_set_time", new JsonPrimitive(now()));
            accounts.setInfo(jid, "company_valid", new JsonPrimitive(0));
        }
        if (companyValid) {
            accounts.setInfo(jid, "company_valid", new JsonPrimitive(1));
        }
        if (intOf(before, "build_id") != buildId && buildings.containsKey(buildId)) {
            accounts.setInfo(jid, "build_id", new JsonPrimitive(buildId));
            accounts.setInfo(jid, "build_info", buildings.get(buildId));
            accounts.setInfo(jid, "build_set_time", new JsonPrimitive(now()));
            accounts.setInfo(jid, "build_valid", new JsonPrimitive(0));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private LocalServer.Reply detail(String viewer, String jid) throws LocalServer.ApiError {
        JsonObject info = server.getAccounts().userInfo(jid);
        if (info == null) {
            throw new LocalServer.ApiError(40401, "no such user");
        }
        Set<String> by = witnesses.getOrDefault(jid, new LinkedHashSet<String>());
        info.addProperty("is_auth_relation", by.contains(viewer) ? 1 : 0);
        JsonArray witness = new JsonArray();
        for (String w : by) {
            JsonObject simple = new JsonObject();
            JsonObject u = server.getAccounts().userInfo(w);
            simple.addProperty("jid", w);
            simple.addProperty("avatar", u == null ? null : Accounts.str(u, "avatar"));
            simple.addProperty("nickname", u == null ? null : Accounts.str(u, "nickname"));
            witness.add(simple);
        }
        info.add("witness", witness);
        JsonObject payload = new JsonObject();
        payload.add("info", info);
        return server.ok(payload);
    }

    private LocalServer.Reply accountInfo(String jid) {
        JsonObject payload = new JsonObject();
        payload.add("account_info", server.getAccounts().userInfo(jid));
        return server.ok(payload);
    }

    private LocalServer.Reply list(List<JsonObject> items) {
        JsonArray list = new JsonArray();
        for (JsonObject o : items) {
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("list", list);
        return server.ok(payload);
    }

    /** A copy of the company's info, as the goods lists return it. */
    synchronized JsonObject info(String id) throws LocalServer.ApiError {
        return company(id).deepCopy();
    }

    private JsonObject company(String id) throws LocalServer.ApiError {
        JsonObject c = id == null ? null : companies.get(number(id));
        if (c == null) {
            throw new LocalServer.ApiError(40402, "no such company");
        }
        return c;
    }

    private JsonObject building(String id) throws LocalServer.ApiError {
        JsonObject b = id == null ? null : buildings.get(number(id));
        if (b == null) {
            throw new LocalServer.ApiError(40402, "no such building");
        }
        return b;
    }

    private static void count(JsonObject company, int delta) {
        company.addProperty("register_user_num", company.get("register_user_num").getAsInt() + delta);
    }

    /** The caller's place from the app's location headers, or null. */
    private static double[] where(LocalServer.Call call) {
        Double lat = decimal(call.header("X-Qudian-Lat"));
        Double lng = decimal(call.header("X-Qudian-Lng"));
        return lat == null || lng == null ? null : new double[] {lat, lng};
    }

    /** Metres from here to a building (haversine); infinite when the building has no place. */
    private static double distance(double[] here, JsonObject building) {
        if (!building.has("lat")) {
            return Double.POSITIVE_INFINITY;
        }
        double lat = Math.toRadians(building.get("lat").getAsDouble());
        double lng = Math.toRadians(building.get("lng").getAsDouble());
        double la = Math.toRadians(here[0]);
        double lo = Math.toRadians(here[1]);
        double h = Math.pow(Math.sin((lat - la) / 2), 2) + Math.cos(la) * Math.cos(lat) * Math.pow(Math.sin((lng - lo) / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    private static int intOf(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    private static String trimmed(String value, String name) throws LocalServer.ApiError {
        if (value == null || value.trim().isEmpty()) {
            throw new LocalServer.ApiError(40001, name + " is required");
        }
        return value.trim();
    }

    private static int number(String s) throws LocalServer.ApiError {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new LocalServer.ApiError(40001, "a number is expected: " + s);
        }
    }

    private static Double decimal(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
