/*
 * Home-screen role that Gson fills from goods_id, avatar, user_jid and title, each stored in a
 * field of a different name.
 */
package com.lorvelix.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 首页的角色
 */
public class Role implements Serializable {
    @SerializedName(value = "goods_id")
    public int goodsId;

    @SerializedName(value = "avatar")
    public String icon;

    @SerializedName(value = "user_jid")
    public String jid;

    @SerializedName(value = "title")
    public String name;
}
