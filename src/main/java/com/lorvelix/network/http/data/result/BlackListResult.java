/*
 * Blacklist response giving the blocked accounts twice: as jid strings under blacklist_jids and as
 * full UserInfo records under blacklists.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlackListResult extends BaseResult {

    @SerializedName("blacklist_jids")
    public List<String> blacklist_jids;

    @SerializedName("blacklists")
    public List<UserInfo> blacklists;
}
