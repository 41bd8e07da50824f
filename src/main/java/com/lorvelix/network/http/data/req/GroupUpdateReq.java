/*
 * Gson request body that updates one group, chosen by group_id, with its name, nickname, top flag,
 * cover, notification setting and state.
 */
package com.lorvelix.network.http.data.req;

import com.google.gson.annotations.SerializedName;

public class GroupUpdateReq {

    @SerializedName("group_id")
    public long groupId;

    public String name;

    public String nickname;

    public int top;

    public String cover;

    /**
     * The field name and the JSON key differ in spelling, so the annotation alone decides the key
     * receive_notify.
     */
    @SerializedName("receive_notify")
    public int recieveNotify;

    public int state;

}
