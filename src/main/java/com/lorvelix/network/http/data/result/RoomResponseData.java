/*
 * Response that nests a RoomInfoListResult one level down, read from the key "room_list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class RoomResponseData extends BaseResult {

    @SerializedName("room_list")
    public RoomInfoListResult room_list;
}
