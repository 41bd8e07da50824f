/*
 * Rank entry for a user, read by Gson field by field, with one helper that picks a background
 * image address.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.engine.MediaFileEngine;
import com.google.gson.annotations.SerializedName;

public class RankInfo extends BaseResult {

    @SerializedName("jid")
    public String jid;

    @SerializedName("rank_url")
    public String rank_url;

    @SerializedName("rank_name")
    public String rank_name;

    @SerializedName("title")
    public String title;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("user_title")
    public String user_title;

    @SerializedName("icon")
    public String icon;

    @SerializedName("background")
    public String background;

    /**
     * Uses background as-is when it starts with "http", which also covers "https"; otherwise it
     * falls back to avatar through MediaFileEngine.getDownloadUrl, with "avatar" as the second
     * argument, and returns null when avatar is also null.
     */
    public String getBackgroundUri() {
        if (background != null && background.startsWith("http")) {
            return background;
        }
        if (avatar != null) {
            return MediaFileEngine.getDownloadUrl(avatar, "avatar");
        }
        return null;
    }

}
