/*
 * BaseResult wrapping the single BuildInfo found under "build_info".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class BuildingResult extends BaseResult {

    @SerializedName("build_info")
    public BuildInfo buildInfo;
}
