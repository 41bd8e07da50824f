/*
 * BaseWareResult extended with a group_info block describing the group the wares belong to.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class GroupWareResult extends BaseWareResult{

    @SerializedName("group_info")
    public GroupInfo group_info;


    /**
     * Non-static, package-private inner class; every field except the int type is a string, the
     * counts included.
     */
    class GroupInfo{

        @SerializedName("group_id")
        public String group_id;

        @SerializedName("jid")
        public String jid;

        @SerializedName("name")
        public String name;

        @SerializedName("state")
        public String state;

        @SerializedName("member_count")
        public String member_count;

        @SerializedName("max_member_count")
        public String max_member_count;

        @SerializedName("type")
        public int type;
    }
}
