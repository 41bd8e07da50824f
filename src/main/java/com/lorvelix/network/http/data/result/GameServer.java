/*
 * Serializable game server entry: server_id, ip, port and support_game_id as strings, an int
 * online_status, support_version and ctime.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameServer implements Serializable {

    @SerializedName("server_id")
    public String server_id;

    @SerializedName("ip")
    public String ip;

    /**
     * The port arrives as a string, not a number.
     */
    @SerializedName("port")
    public String port;

    @SerializedName("support_game_id")
    public String support_game_id;

    @SerializedName("online_status")
    public int online_status;

    @SerializedName("support_version")
    public String support_version;
    
    @SerializedName("ctime")
    public String ctime;

}
