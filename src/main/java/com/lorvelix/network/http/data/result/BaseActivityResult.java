/*
 * BaseResult whose "list" key holds ActivityInfo entries; the list stays null when the key is
 * absent.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseActivityResult extends BaseResult {

    @SerializedName("list")
    public List<ActivityInfo> list;

}
