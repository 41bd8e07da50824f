/*
 * Light user record; only nickname is annotated, and the other fields map to keys named like
 * themselves.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class SUserInfo {
    @SerializedName("nickname")
    public String nickname;
    public String gender;
    public String avatar;
    public String jid;
    public String location;
    public int vip;
    public int level;
}
