/*
 * Kick request naming its target under the JSON key out_jid.
 */
package com.lorvelix.game.data;

import com.google.gson.annotations.SerializedName;

public class KickReq {

    @SerializedName("out_jid")
    public String jid;

}
