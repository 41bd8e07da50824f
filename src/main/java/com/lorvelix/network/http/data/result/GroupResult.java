/*
 * BaseResult wrapping one Group from the key "info".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class GroupResult extends BaseResult {

    @SerializedName("info")
    public Group info;
}
