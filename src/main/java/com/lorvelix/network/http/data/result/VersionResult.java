/*
 * Update check response: an is_upgrade flag plus the VersionInfo read from the key "app".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * 版本信息
 *
 */
public class VersionResult extends BaseResult {

    @SerializedName(value = "is_upgrade")//0不用更新，1更新
    public int isUpdate;

    @SerializedName(value = "app")
    public VersionInfo versionInfo;
}
