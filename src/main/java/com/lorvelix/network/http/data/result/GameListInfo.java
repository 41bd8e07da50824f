/*
 * Serializable description of one game: id, name, intro, images, player minimum, online count,
 * room type, versions, creation time and resource address.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameListInfo implements Serializable {

    @SerializedName("game_id")
    public String game_id;

    @SerializedName("name")
    public String name;

    @SerializedName("intro")
    public String intro;

    @SerializedName("icon")
    public String icon;

    @SerializedName("background")
    public String background;

    @SerializedName("player_min")
    public int player_min;

    @SerializedName("online_players")
    public int online_players;

    /**
     * room_type maps to roomType; game_version to version below, support_app_version to
     * supportAppVer and resource_url to res.
     */
    @SerializedName("room_type")
    public int roomType;

    @SerializedName("game_version")    // 游戏版本
    public String version;

    @SerializedName("support_app_version")
    public String supportAppVer;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("resource_url")
    public String res;

    /**
     * Has no annotation, so Gson reads it under the current field naming policy; it stays null
     * when that key is absent.
     */
    public String item_background;

}
