/*
 * Serializable Gson model of one banner, held by HomeIndexInfo; unlike ActivityInfo, act_id,
 * ad_type, goto_bauth, goto_type and company_id parse as ints, so a non-numeric value there makes
 * Gson fail.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerInfo implements Serializable {

    @SerializedName("act_id")
    public int act_id;

    @SerializedName("icon")
    public String icon;

    @SerializedName("ad_type")
    public int ad_type;

    @SerializedName("goto_bauth")
    public int goto_bauth;

    @SerializedName("goto_type")
    public int goto_type;

    @SerializedName("goto_data")
    public String goto_data;

    /**
     * Start and stop times stay strings and are not parsed here.
     */
    @SerializedName("start_time")
    public String start_time;

    @SerializedName("stop_time")
    public String stop_time;

    @SerializedName("company_id")
    public int company_id;


}
