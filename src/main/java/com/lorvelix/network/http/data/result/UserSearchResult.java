/*
 * User search response: a total count and the matching UserInfo entries under "users".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserSearchResult extends BaseResult {

    @SerializedName("totalcount")
    public int totalcount;

    @SerializedName("users")
    public List<UserInfo> users;
}
