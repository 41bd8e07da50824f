/*
 * Response carrying one User account record, read from the key "user".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.User;
import com.google.gson.annotations.SerializedName;

//CHECKSTYLE IGNORE 1 LINE
public class UserResult extends BaseResult {
    @SerializedName("user")
    public User user;
}
