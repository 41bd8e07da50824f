/*
 * Gson fills this object from a share payload's JSON, taking each annotated field from the key of
 * the same name. The nested wish, shop, group, company and friend fields take whole JSON objects,
 * and any key absent from the payload leaves its field null or 0.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WishPostInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分享消息内容的封装
 */
public class GoodsMsg implements Serializable {
    @SerializedName("action")
    public int action;
    @SerializedName("content")
    public String content;
    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public String title;
    @SerializedName("wish")
    public WishPostInfo wish;
    @SerializedName("shop")
    public WareInfo shop;
    @SerializedName("group")
    public Group group;
    @SerializedName("company")
    public CompanyInfo company;
    @SerializedName("friend")
    public UserInfo friend;

    //不需要对应的json字段
    public int msgType;
    public int momentnumber;
    public String urlkey;
}
