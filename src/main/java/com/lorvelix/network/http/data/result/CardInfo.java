/*
 * Gson model of one card task: an int id, jid, name, intro, task_type as a string and wait_second
 * as a long.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class CardInfo {

    @SerializedName("id")
    public int id;

    @SerializedName("jid")
    public String jid;

    @SerializedName("name")
    public String name;

    @SerializedName("intro")
    public String intro;

    @SerializedName("task_type")
    public String task_type;

    @SerializedName("wait_second")
    public long wait_second;

}
