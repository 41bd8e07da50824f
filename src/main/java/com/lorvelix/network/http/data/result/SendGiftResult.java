/*
 * Gift-sending result: three ints matched to keys by their field names, plus system messages read
 * from "system_msg".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class SendGiftResult extends BaseResult {

    public int addfriend;
    public int flowers;
    public int spend;


    @SerializedName("system_msg")
    public String[] sysMsg;

}
