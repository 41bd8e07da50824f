/*
 * App release details: a version string, download URL and description, a force_upgrade flag held
 * as an int, and user_notice matched by its field name.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName(value = "app_version")
    public String appVer;

    @SerializedName(value = "download_url")
    public String downloadUrl;

    @SerializedName(value = "force_upgrade")
    public int isForceUpdate;

    @SerializedName(value = "description")
    public String des ;

    public int user_notice;

}
