/*
 * Serializable ware record decoded by Gson. It holds listing text, images, prices, timestamps,
 * trade state, the seller, and related groups and companies, plus status code constants.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WareInfo implements Serializable {

    @SerializedName("intro")
    public String intro;
    @SerializedName("title")
    public String title;

    @SerializedName("buy_count")
    public int buy_count;

    @SerializedName("company_id")
    public String company_id;

    @SerializedName("jid")
    public String jid;

    @SerializedName("comment_count")
    public int comment_count;

    @SerializedName("channel_ids")
    public String[] channel_ids;

    @SerializedName("trade_status")
    public int trade_status;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("pics")
    public String[] pics;

    @SerializedName("goods_id")
    public String goods_id;

    @SerializedName("expire_time")
    public String expire_time;

    @SerializedName("buy_time")
    public String buy_time;

    @SerializedName("ctime")
    public String ctime;

    /**
     * The expiry day count, like expire_time, arrives as a string rather than a number.
     */
    @SerializedName("set_expire_days")
    public String set_expire_days;

    @SerializedName("buy_jid")
    public String buy_jid;

    /**
     * Prices are whole ints, so Gson rejects a fractional JSON number such as 9.5 here with a
     * parse error.
     */
    @SerializedName("set_start_price")
    public int set_start_price;

    @SerializedName("price")
    public int price;

    @SerializedName("audit_stat")
    public String audit_stat;

    @SerializedName("show_trade_status")
    public int show_trade_status;

    /**
     * Java serialization of this object also writes userinfo, groupList and companyList, so their
     * classes and elements must be serializable when present.
     */
    @SerializedName("userinfo")
    public UserInfo userinfo;

    @SerializedName("group_list")
    public ArrayList<Group> groupList;

    @SerializedName("company_list")
    public ArrayList<CompanyInfo> companyList;

    @SerializedName("build_id")
    public String build_id;

    @SerializedName("is_collect")
    public int is_collect;

    /**
     * Status codes grouped here: non-negative values 0 to 4, and the negatives -1 for expired and
     * -2 for deleted.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_WATING_CONFIRM = 1;
    public static final int STATUS_DEALED = 2;
    public static final int STATUS_REQUEST_DRAWBACK = 3;
    public static final int STATUS_AGREE_DRAWBACK = 4;
    public static final int STATUS_DEL = -2;
    public static final int STATUS_EXPIRE = -1;
}
