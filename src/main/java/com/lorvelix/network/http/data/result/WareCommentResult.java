/*
 * Response listing CommentInfo entries, read from the key "list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WareCommentResult extends BaseResult {

    @SerializedName("list")
    public List<CommentInfo> list;
}
