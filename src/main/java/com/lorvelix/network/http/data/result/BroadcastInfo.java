/*
 * Serializable model of one broadcast: its id, the sender jid, ctime as a string, the sender's
 * UserInfo and the text content.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BroadcastInfo implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("jid")
    public String jid;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("user_info")
    public UserInfo user_info;

    @SerializedName("content")
    public String content;
}
