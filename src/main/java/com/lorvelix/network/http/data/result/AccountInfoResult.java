/*
 * Gson-parsed account response extending BaseResult: the logged-in User under "login", its
 * UserInfo under "account_info", and the inviting account's UserInfo and CompanyInfo under the two
 * invite keys.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

public class AccountInfoResult extends BaseResult {

    @SerializedName("login")
    public User user;

    @SerializedName("account_info")
    public UserInfo userInfo;

    @SerializedName("invite_accountinfo")
    public UserInfo inviteUserInfo;

    @SerializedName("invite_company_info")
    public CompanyInfo inviteCompanyInfo;
}
