/*
 * Room and user data that setGameInfo sends under app_game_info.
 */
package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.network.http.data.result.RoomInfo;

//各个游戏的信息，主要是房间信息
public class GameInfo extends Action {

    public RoomInfo room_info;
    public UserInfo user_info;

}
