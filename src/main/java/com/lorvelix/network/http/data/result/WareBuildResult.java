/*
 * Ware result, via BaseWareResult, that adds BuildInfo from "build_info".
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class WareBuildResult extends BaseWareResult {

    @SerializedName("build_info")
    public BuildInfo build_info;
}
