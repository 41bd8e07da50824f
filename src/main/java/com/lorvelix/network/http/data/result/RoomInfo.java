/*
 * Room record that Gson decodes and that travels through Java serialization. It can nest another
 * RoomInfo and a UserInfo, and its population getter reads the online total.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 群组
 *
 */
//CHECKSTYLE IGNORE 1 LINE
public class RoomInfo implements Serializable{

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIP = 1;

    @SerializedName("game_name")
    public String game_name;
    @SerializedName("game_id")
    public String game_id;


    @SerializedName("room_id")
    public long room_id;//room表的id

    public boolean isFollow;

    @SerializedName("name")
    public String name;

    @SerializedName("room_jid")
    public String room_jid;

    @SerializedName("online_total")
    public int online_total;

    public int follower_count;

    @SerializedName("f")
    public String females;

    @SerializedName("m")
    public String males;

    /**
     * Reports online_total, not online_players or follower_count.
     */
    public int getPopulation(){
        return online_total;
    }

    @SerializedName("seat_open")
    public int seat_open;

    @SerializedName("seat_max")
    public int seat_max;

    @SerializedName("type")
    public int type;

    @SerializedName("dis")
    public float dis;

    @SerializedName("lng")
    public String lng;

    @SerializedName("lat")
    public String lat;

    @SerializedName("ctime")
    public String ctime;

    public String location;

    @SerializedName("declaration")
    public String declaration;

    /**
     * Same type nested one level down. Gson fills it only when a "roominfo" object is present and
     * leaves it null otherwise; Java serialization writes it out along with this object.
     */
    @SerializedName("roominfo")
    public RoomInfo roominfo;

    @SerializedName("userinfo")
    public UserInfo userInfo;

    public String pwd;

    @SerializedName("online_players")
    public int online_players;

    /**
     * 进入权限
     */
    @SerializedName("enter_priv")
    public int enter_priv;

    @SerializedName("expires_date")
    public String expires_date; //过期时间

}
