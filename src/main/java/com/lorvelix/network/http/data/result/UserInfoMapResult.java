/*
 * Response that maps string keys to UserInfo, read as a JSON object under "infos".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class UserInfoMapResult extends BaseResult{

    @SerializedName("infos")
    public HashMap<String, UserInfo> infos;
}
