/*
 * Discovery page data: three RankInfo lists under rank_list, rich_rank and flower_rank, plus
 * nearby users as UserInfo records.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoveryResult extends BaseResult {
    @SerializedName("rank_list")
    public List<RankInfo> rank_list;

    @SerializedName("rich_rank")
    public List<RankInfo> rich_rank;

    @SerializedName("nearby")
    public List<UserInfo> nearby;

    @SerializedName("flower_rank")
    public List<RankInfo> flower_rank;
}
