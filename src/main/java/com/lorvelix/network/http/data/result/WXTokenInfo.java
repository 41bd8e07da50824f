package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's oauth2 token reply. updateTime, refreshTokenTime and versionName are set on the device
 * when the token is stored.
 */
public class WXTokenInfo {
    @SerializedName("access_token")
    public String accessToken;

    /**
     * Seconds the access token stays valid.
     */
    @SerializedName("expires_in")
    public long expiresIn;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("openid")
    public String openId;

    @SerializedName("unionid")
    public String unionId;

    public long updateTime;

    public long refreshTokenTime;

    public String versionName;
}
