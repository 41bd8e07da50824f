/*
 * Wraps a BroadcastInfoListResult under "info_list", so the list sits one level below this
 * result's own fields.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class BroadcastResponseResult extends BaseResult {
    @SerializedName("info_list")
    public BroadcastInfoListResult broadcast_list;
}
