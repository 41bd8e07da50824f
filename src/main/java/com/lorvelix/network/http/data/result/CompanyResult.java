/*
 * BaseResult wrapping one CompanyInfo.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.google.gson.annotations.SerializedName;

public class CompanyResult extends BaseResult {
    /**
     * Filled only from the key company_inco exactly as written here.
     */
    @SerializedName("company_inco")
    public CompanyInfo companyInfo;
}
