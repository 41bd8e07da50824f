/*
 * Serializable response giving the GameServer, the RoomInfo, and an int isFocus read from the key
 * isfocus.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameServerResult extends BaseResult implements Serializable {

    @SerializedName("isfocus")
    public int isFocus;

    @SerializedName("game_server")
    public GameServer game_server;

    @SerializedName("room_info")
    public RoomInfo roomInfo;
}
