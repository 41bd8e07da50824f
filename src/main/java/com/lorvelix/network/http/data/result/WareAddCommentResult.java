/*
 * Response that returns the CommentInfo of an added comment under the key "info".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class WareAddCommentResult extends BaseResult {

    @SerializedName("info")
    public CommentInfo info;

}
