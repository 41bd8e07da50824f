/*
 * Group member record extending UserInfo with groupId, an adminPriv bit mask, companyName and
 * buildName.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupMember extends UserInfo implements Serializable {


    @SerializedName("group_id")
    public long groupId;

    @SerializedName("admin_priv")
    public int adminPriv; //管理员权限,

    @SerializedName("company_name")
    public String companyName;

    @SerializedName("build_name")
    public String buildName;

    /**
     * 是否有邀请权限
     */
    public boolean hasInvitePriv() {
        // Tests bit 1 alone; adminPriv 3 gives true, 2 gives false.
        return (this.adminPriv & 1) == 1;
    }

    /**
     * 是否有踢人权限
     */
    public boolean hasKickPriv() {
        // Tests bit 2 alone; adminPriv 2 or 3 gives true, 1 gives false.
        return (this.adminPriv & 2) == 2;
    }


}
