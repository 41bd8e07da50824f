/*
 * Serializable minimal user: jid, avatar, and a nickname read from the key "name".
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleUserInfo implements Serializable {

    public String jid;

    public String avatar;

    @SerializedName("name")
    public String nickname;
}
