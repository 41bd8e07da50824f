/*
 * Response with a list of UserInfo, accepted under "infos" or the alternate key "list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfoListResult extends BaseResult{


    @SerializedName(alternate = "list", value = "infos")
    public List<UserInfo> infos;

}
