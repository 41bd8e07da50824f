/*
 * Plain Gson model for one wish entry, with each field filled from the JSON key named in its
 * SerializedName. Keys missing from the response leave the Strings and post_info null and the ints
 * 0.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WishInfo implements Serializable {

    @SerializedName("jid")
    public String jid;

    @SerializedName("company_id")
    public String company_id;

    @SerializedName("goods_id")
    public String goods_id;

    @SerializedName("user_jid")
    public String user_jid;

    @SerializedName("title")
    public String title;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("goods_type")
    public int goods_type;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("good_count")
    public int good_count;

    @SerializedName("comment_count")
    public int comment_count;

    /**
     * Nested object for the linked post, decoded as WishPostInfo.
     */
    @SerializedName("post_info")
    public WishPostInfo post_info;

}
