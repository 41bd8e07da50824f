/*
 * Gson request body setting the admin_priv integer of member jid in group group_id; GroupMember
 * reads it as bits 1 and 2.
 */
package com.lorvelix.network.http.data.req;

import com.google.gson.annotations.SerializedName;

public class SetPrivReq {

    @SerializedName("group_id")
    public long groupId;

    public String jid;

    @SerializedName("admin_priv")
    public int adminPriv;

}
