/*
 * Publish response that returns the WareInfo under the key "info".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class WarePublishResult extends BaseResult {
    @SerializedName("info")
    public WareInfo info;
}
