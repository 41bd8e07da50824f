package com.lorvelix.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * A stand-in for the map service's reverse geocoder on this machine (the app's BaiduMapRequest base
 * comes from the system property lorvelix.map.url). GET geocoder/v2/?ak=..&output=json&location=lat,lng
 * answers, in the map service's shape ({"status":0,"result":{"addressComponent":{..},..}}), the
 * nearest place of a small table of real city centres within 100 km; farther away, without a key
 * or with a malformed location it answers a non-zero status.
 */
public class Maps {

    /** latitude, longitude, province, city, district, street: city centres. */
    private static final Object[][] PLACES = {
            {39.9042, 116.4074, "北京市", "北京市", "东城区", "东长安街"},
            {31.2304, 121.4737, "上海市", "上海市", "黄浦区", "人民大道"},
            {23.1291, 113.2644, "广东省", "广州市", "越秀区", "府前路"},
            {22.5431, 114.0579, "广东省", "深圳市", "福田区", "福中三路"},
            {30.5728, 104.0668, "四川省", "成都市", "青羊区", "人民南路"},
            {30.2741, 120.1551, "浙江省", "杭州市", "拱墅区", "环城北路"},
    };

    private final LocalServer server;

    Maps(LocalServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "geocoder/v2/**", true, this::reverse);
    }

    private LocalServer.Reply reverse(LocalServer.Call call) {
        JsonObject reply = new JsonObject();
        double[] at = parse(call.query("location"));
        Object[] place = at == null ? null : nearest(at[0], at[1]);
        if (call.query("ak") == null || call.query("ak").isEmpty()) {
            reply.addProperty("status", 101);
            reply.addProperty("message", "AK missing");
        } else if (at == null) {
            reply.addProperty("status", 2);
            reply.addProperty("message", "Parameter Invalid");
        } else if (place == null) {
            reply.addProperty("status", 1);
            reply.addProperty("message", "no address at this location");
        } else {
            JsonObject component = new JsonObject();
            component.addProperty("country", "中国");
            component.addProperty("province", (String) place[2]);
            component.addProperty("city", (String) place[3]);
            component.addProperty("district", (String) place[4]);
            component.addProperty("street", (String) place[5]);
            JsonObject location = new JsonObject();
            location.addProperty("lat", at[0]);
            location.addProperty("lng", at[1]);
            JsonObject result = new JsonObject();
            result.add("location", location);
            result.addProperty("formatted_address", "" + place[2] + (place[2].equals(place[3]) ? "" : place[3]) + place[4] + place[5]);
            result.add("addressComponent", component);
            reply.addProperty("status", 0);
            reply.add("result", result);
        }
        return new LocalServer.Reply(200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** "lat,lng" in range, or null. */
    private static double[] parse(String location) {
        String[] parts = location == null ? new String[0] : location.split(",");
        try {
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object[] nearest(double lat, double lng) {
        Object[] best = null;
        double bestKm = 100;
        for (Object[] p : PLACES) {
            double km = km(lat, lng, (Double) p[0], (Double) p[1]);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
