/*
 * Game home response bundling the RoomInfo, a RankInfo list, the user's UserInfo and a
 * TaskLilstInfo.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameHomeInfoResult extends BaseResult {

    @SerializedName("room_info")
    public RoomInfo room_info;

    @SerializedName("rank_list")
    public List<RankInfo> rank_list;

    @SerializedName("user_info")
    public UserInfo user_info;

    @SerializedName("task_list")
    public TaskLilstInfo task_list;
}
