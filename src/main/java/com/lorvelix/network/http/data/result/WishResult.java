/*
 * Gson response for a wish list, adding the list of WishInfo entries to the fields of BaseResult.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishResult extends BaseResult {

    @SerializedName("list")
    public List<WishInfo> list;

}
