/*
 * Response to publishing a wish: the wish itself under "wish_info" and its post under "post_info".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class PublishWishResult extends BaseResult {

    @SerializedName("wish_info")
    public WishInfo wishInfo;

    @SerializedName("post_info")
    public WishPostInfo postInfo;
}
