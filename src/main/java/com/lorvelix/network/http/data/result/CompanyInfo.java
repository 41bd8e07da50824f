/*
 * Serializable company record used by AccountInfoResult, CompanyList and CompanyResult; ids and
 * user counts parse as ints while times and audit_stat stay strings.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
    @SerializedName("is_open")
    public int is_open;

    @SerializedName("jid")
    public String jid;

    @SerializedName("company_id")
    public int company_id;

    @SerializedName("company_name")
    public String company_name;

    @SerializedName("alias")
    public String alias;

    @SerializedName("register_user_num")
    public int register_user_num;

    @SerializedName("general_user_num")
    public int general_user_num;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("open_time")
    public String open_time;

    @SerializedName("audit_stat")
    public String audit_stat;
}
