/*
 * Generic envelope with an action name, a sender jid, a numeric room id and a typed body; it does
 * not extend Action.
 */
package com.lorvelix.game.data;

import com.google.gson.annotations.SerializedName;

public class ActionMsg<T> {

    public String action;
    public String jid;

    @SerializedName("room_id")
    public long roomId;

    public T body;

}
