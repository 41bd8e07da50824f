/*
 * Response carrying a single Role, read from the JSON key "info".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.entity.Role;
import com.google.gson.annotations.SerializedName;

public class RoleResult extends BaseResult {

    @SerializedName("info")
    public Role role;
}
