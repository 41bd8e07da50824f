/*
 * Ware result, via BaseWareResult, that adds CompanyInfo from "company_info" and BannerInfo
 * entries from "act_list".
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WareCompanyResult extends BaseWareResult {

    @SerializedName("company_info")
    public CompanyInfo company_info;

    @SerializedName("act_list")
    public ArrayList<BannerInfo> act_list;
}
