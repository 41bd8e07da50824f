/*
 * Wish detail response: the WishInfo under "wish_info" and its WishPostInfo entries under
 * "post_list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishDetailResult extends BaseResult {

    @SerializedName("wish_info")
    public WishInfo wish_info;

    @SerializedName("post_list")
    public List<WishPostInfo> post_list;
}
