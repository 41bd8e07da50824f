/*
 * Ware detail response: the item itself, its auction entries, the inviting company and account,
 * the buyer, and other items, each read from its own key.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WareDetailResult extends BaseResult {

    @SerializedName("goods_info")
    public WareInfo goods_info;

    @SerializedName("auction_list")
    public List<AuctionInfo> auction_list;

    @SerializedName("invite_company_info")
    public CompanyInfo invite_company_info;

    @SerializedName("invite_accountinfo")
    public UserInfo invite_accountinfo;

    @SerializedName("buy_userinfo")
    public UserInfo buy_userinfo;

    @SerializedName("other_goods_list")
    public List<WareInfo> other_goods_list;

    /**
     * Static, so other classes can name it as WareDetailResult.AuctionInfo and Gson can build it
     * without an outer instance. Here buy_count is a string, while in WareInfo it is an int.
     */
    public static class AuctionInfo {
        @SerializedName("buy_count")
        public String buy_count;

        @SerializedName("ctime")
        public String ctime;

        @SerializedName("goods_id")
        public String goods_id;

        @SerializedName("sn")
        public String sn;

        @SerializedName("userinfo")
        public UserInfo userInfo;

        @SerializedName("price")
        public int price;
    }
}
