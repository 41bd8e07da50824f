/*
 * List response that accepts room entries under "infos" or the alternate "list"; totalcount is
 * kept as a string.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomInfoListResult extends BaseResult {

    @SerializedName(alternate = "list", value = "infos")
    public List<RoomInfo> infos;

    @SerializedName("totalcount")
    public String totalcount;

}
