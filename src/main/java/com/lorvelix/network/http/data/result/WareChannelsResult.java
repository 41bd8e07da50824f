/*
 * Response listing WareChannelInfo entries read from "list", which Gson builds directly as an
 * ArrayList.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WareChannelsResult extends BaseResult {

    @SerializedName("list")
    public ArrayList<WareChannelInfo> list;
}
