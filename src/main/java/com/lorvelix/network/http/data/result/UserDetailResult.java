/*
 * User detail response carrying one UserInfo, read from the key "info".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * 用户信息返回
 *
 */
public class UserDetailResult extends BaseResult{

    @SerializedName("info")
    public UserInfo userInfo;
}
