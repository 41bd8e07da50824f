/*
 * Wraps the InviteCompany list found under "invite_company_list".
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InviteCompanyList {
    @SerializedName("invite_company_list")
    public ArrayList<InviteCompany> inviteCompanyArrayList;
}
