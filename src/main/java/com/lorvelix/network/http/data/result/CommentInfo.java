/*
 * Gson model of one comment on a goods item, with its author jid, fjid, mentioned jids, ctime,
 * author UserInfo and text.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentInfo {

    @SerializedName("comment_id")
    public String comment_id;

    /**
     * The field is good_id but the key is goods_id, so the annotation decides the mapping.
     */
    @SerializedName("goods_id")
    public String good_id;

    @SerializedName("jid")
    public String jid;

    @SerializedName("fjid")
    public String fjid;

    /**
     * The at_jids array lands in a field named just list.
     */
    @SerializedName("at_jids")
    public List<String> list;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("userinfo")
    public UserInfo userInfo;

    @SerializedName("comment")
    public String comment;

}
