/*
 * Kick cost data with int spend and need values; it extends BaseRequest rather than BaseResult.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.network.http.data.BaseRequest;
import com.google.gson.annotations.SerializedName;

public class KickRoommateCostResult extends BaseRequest {

    @SerializedName("spend")
    public int spend;

    @SerializedName("need")
    public int need;
}
