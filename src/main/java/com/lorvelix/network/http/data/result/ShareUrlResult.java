/*
 * Response holding a share URL, read from the key "share_url".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

//CHECKSTYLE IGNORE 1 LINE
public class ShareUrlResult extends BaseResult {

    @SerializedName("share_url")
    public String url;
}
