/*
 * Serializable channel entry holding a name, a channel id and a parent channel id, all as strings.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WareChannelInfo implements Serializable {


    @SerializedName("name")
    public String name;

    @SerializedName("channel_id")
    public String channelId;

    @SerializedName("parent_channel_id")
    public String parentChannelId;
}
