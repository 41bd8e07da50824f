/*
 * Holds seat data read and written by Gson, where each annotated field maps a snake_case JSON key
 * to a Java field. allList has no annotation, so Gson uses its field name as the key.
 */
package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SeatInfo {

    @SerializedName("game_id")
    public String gameId;
    @SerializedName("game_stat")
    public int gameState;
    @SerializedName("total_count")
    public int totalCount;
    @SerializedName("seat_open")
    public int seatOpen;
    @SerializedName("seat_max")
    public int seatMax;
    @SerializedName("player_list")
    public ArrayList<UserInfo> playerList;
    @SerializedName("visitor_list")
    public ArrayList<UserInfo> visitorList;//观众列表
    public ArrayList<UserInfo> allList;
    @SerializedName("room_jid")
    public String roomJid;
}
