/*
 * Room follower page: "followers_list" holds RoomFans, which has a total count and a list of
 * FansInfo. Each FansInfo ties a room id and a jid to the follower's UserInfo.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoomFansResult extends BaseResult {

    @SerializedName("followers_list")
    public RoomFans roomFans;

    public class RoomFans {

        public int totalcount;

        @SerializedName("list")
        public ArrayList<FansInfo> fans;
    }

    public class FansInfo {
        @SerializedName("room_id")
        public long roomId;

        public String jid;

        public UserInfo userinfo;

    }


}
