/*
 * Gson request body naming a group by group_id and the member strings in member_list to add to it.
 */
package com.lorvelix.network.http.data.req;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupAddMembersReq {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("member_list")
    public List<String> memberList;
}
