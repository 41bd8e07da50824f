/*
 * Response holding a list of Role entities, read from the JSON key "list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.entity.Role;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoleListResult extends BaseResult {
       @SerializedName("list")
       public ArrayList<Role> roles;

}
