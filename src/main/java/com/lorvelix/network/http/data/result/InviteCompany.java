/*
 * Company option for invitations: an int companyId, its company_name and an alias.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

public class InviteCompany {

    @SerializedName("company_id")
    public int companyId;

    @SerializedName("company_name")
    public String companyName;

    @SerializedName("alias")
    public String alias;
}
