/*
 * Group creation result: the new Group, plus member_list and bad_member_list, each a list of
 * SimpleUser.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupAddResult extends BaseResult {

    public Group info;

    @SerializedName("member_list")
    public List<SimpleUser> memberList;

    @SerializedName("bad_member_list")
    public List<SimpleUser> badMemberList;

    /**
     * Holds just a name and a jid for each listed member.
     */
    public static class SimpleUser {
        public String name;
        public String jid;
    }
}
