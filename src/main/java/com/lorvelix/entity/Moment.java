/*
 * Serializable record of a posted moment with counts, resource and thumbnail ids, and creator
 * info. Gson fills userInfo and doGood from the keys userinfo and do_good; the other fields match
 * JSON keys by their own names.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Moment implements Serializable {
    public int audit_stat;
    public int comment_num;
    public int good_num;
    public String jid;
    public String moment_id; //唯一标识符
    public int type;
    public String res; //图片或视频标识
    public String title; //图片或视频描述
    public String thumbnail; //缩略图
    public String ctime; //创建时间
    public int view_num;

    @SerializedName(value = "userinfo")
    public UserInfo userInfo;

    @SerializedName(value = "do_good")
    public int doGood;

}
