/*
 * Kick notice naming who kicked whom, in which room, and the cost_money value. type defaults to
 * TYPE_NORMAL (0), and TYPE_SERVER (1) is the other constant.
 */
package com.lorvelix.game.data;

import com.google.gson.annotations.SerializedName;

public class KickoutMsg {

    public static final byte TYPE_NORMAL = 0;
    public static final byte TYPE_SERVER = 1;

    public byte type = TYPE_NORMAL;

    @SerializedName("from_jid")
    public String fromJid;

    @SerializedName("from_nickname")
    public String fromNickName;

    @SerializedName("out_jid")
    public String outJid;

    @SerializedName("out_nickname")
    public String outNickName;

    @SerializedName("room_id")
    public long roomId;

    @SerializedName("cost_money")
    public int costMoney;


}
