/*
 * Environment payload for the game. is_test is sent as 1 or 0 and room_id as text, and the full
 * user and room objects are embedded.
 */
package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.google.gson.annotations.SerializedName;

//记录用户进入游戏，游戏中的相关信息
public class ActionEnvironment extends Action{

    @SerializedName("is_test")
    public int isDebug;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("jid")
    public String jid;        //自己的id
    public UserInfo user_info;  // 自己的信息
    public RoomInfo room_info;  //房间信息
}
