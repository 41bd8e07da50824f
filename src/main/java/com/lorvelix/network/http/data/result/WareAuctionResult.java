/*
 * Auction list response; each entry reuses the static AuctionInfo nested in WareDetailResult.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WareAuctionResult extends BaseResult {

    @SerializedName("list")
    public List<WareDetailResult.AuctionInfo> list;
}
