/*
 * Page of BroadcastInfo items, with totalcount kept as a string.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BroadcastInfoListResult extends BaseResult {
    /**
     * Gson fills infos from either "infos" or "list", whichever key the response uses.
     */
    @SerializedName(value = "infos", alternate = "list")
    public List<BroadcastInfo> infos;

    @SerializedName("totalcount")
    public String totalcount;
}
