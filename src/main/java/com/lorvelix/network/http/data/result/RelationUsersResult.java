/*
 * One result type for friend and follower lists. Each field reads its friend_ key and accepts the
 * matching follower_ key as an alternate, which yields the jids, a count and the user records.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RelationUsersResult extends BaseResult {

    @SerializedName(alternate = "follower_jids", value = "friend_jids")
    public String[] jids;

    @SerializedName(alternate = "follower_count", value = "friend_count")
    public int count;

    @SerializedName(alternate = "followers", value = "friends")
    public ArrayList<UserInfo> infos;
}
