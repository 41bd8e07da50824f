/*
 * Wish post record: ids, intro text, creation time and the poster's UserInfo. anonymous is kept as
 * the string sent and is not converted to a boolean.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

public class WishDetail {

    @SerializedName("post_id")
    public String post_id;

    @SerializedName("jid")
    public String jid;

    @SerializedName("good_id")
    public String good_id;

    @SerializedName("intro")
    public String intro;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("anonymous")
    public String anonymous;

    @SerializedName("userinfo")
    public UserInfo userInfo;
}
