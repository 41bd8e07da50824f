package com.lorvelix.urls;

// Every server URL hangs off the system property "lorvelix.server.url", read on each call
// (default http://localhost:8080/).
public class UrlConfig {
    private static final String SERVER_PROPERTY = "lorvelix.server.url";
    private static final String DEFAULT_SERVER = "http://localhost:8080/";

    private static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getVersion() {
        return "1.1.0";
    }

    public static String getRootUrl() {
        return getServerUrl();
    }

    public static String getSiteUrl() {
        return getServerUrl();
    }

    public static String getMainUrl() {
        return getServerUrl();
    }

    public static String getWebUrl() {
        return getServerUrl();
    }

    public static String getHappyUrl() {
        return getServerUrl();
    }

    public static String getAppUrl() {
        return getServerUrl();
    }

    public static String getCommUrl() {
        return getServerUrl();
    }

    public static String getStorageUrl() {
        return getServerUrl();
    }

    public static String getShopUrl() {
        return getServerUrl() + "web/happy/shop";
    }

    public static String getShopBuyGoldUrl() {
        return getServerUrl() + "web/happy/shop/gold";
    }

    public static String getGoldsUrl() {
        return getServerUrl() + "web/happy/golds";
    }

    public static String getFlowersUrl() {
        return getServerUrl() + "web/happy/flowers";
    }

    public static String getRoomBuyUrl() {
        return getServerUrl() + "web/happy/room/buy";
    }

    public static String getLevelUrl() {
        return getServerUrl() + "web/happy/level";
    }

    public static String getVipCenterUrl() {
        return getServerUrl() + "web/happy/vip";
    }

    public static String getVisitListUrl() {
        return getServerUrl() + "web/happy/visit/list";
    }

    public static String getInviteUrl() {
        return getServerUrl() + "web/happy/invite";
    }

    public static String getContactsUrl() {
        return getServerUrl() + "web/happy/contacts";
    }

    public static String getFlowerRankUrl() {
        return getServerUrl() + "web/happy/rank/flower";
    }

    public static String getRichRankUrl() {
        return getServerUrl() + "web/happy/rank/rich";
    }

    public static String getActiveRankUrl() {
        return getServerUrl() + "web/happy/rank/active";
    }

    public static String getTradeAuthUrl() {
        return getServerUrl() + "web/trade/auth";
    }
}
