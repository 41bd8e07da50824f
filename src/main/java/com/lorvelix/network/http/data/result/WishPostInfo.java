/*
 * Gson model of the post attached to a wish. The author appears both as the jid string and as a
 * nested UserInfo object.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WishPostInfo implements Serializable {
    @SerializedName("post_id")
    public String post_id;

    @SerializedName("jid")
    public String jid;

    /**
     * Deprecated only produces compiler warnings for Java callers. Gson still fills this field
     * from user_jid, and the same holds for avatar.
     */
    @Deprecated
    @SerializedName("user_jid")
    public String userJid;

    @SerializedName("goods_id")
    public String goods_id;

    @SerializedName("intro")
    public String intro;

    @Deprecated
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("anonymous")
    public int anonymous;

    @SerializedName("userinfo")
    public UserInfo userInfo;

}
