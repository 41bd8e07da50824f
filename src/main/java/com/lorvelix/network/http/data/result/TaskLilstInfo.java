/*
 * Serializable task payload: a CardInfo list under "tasks", a url, and one more CardInfo under
 * "fanpai".
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 请求返回的信息
 */

public class TaskLilstInfo implements Serializable {

    @SerializedName("tasks")
    public List<CardInfo> tasks;

    @SerializedName("url")
    public String url;

    @SerializedName("fanpai")
    public CardInfo cardInfo;
}
