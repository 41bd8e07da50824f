/*
 * Gson request body for creating a group: client_id, name, cover, a numeric type and the initial
 * member_list, where name, cover and type map by field name.
 */
package com.lorvelix.network.http.data.req;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupAddReq {

    @SerializedName("client_id")
    public String clientId;

    public String name;

    public String cover;

    public int type;

    @SerializedName("member_list")
    public List<String> memberList;
}
