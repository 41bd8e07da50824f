/*
 * BaseResult whose "list" key holds WareInfo entries; GroupWareResult extends it with group data.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseWareResult extends BaseResult {

    @SerializedName("list")
    public List<WareInfo> list;
}
