/*
 * Login response built on BaseResult and filled by Gson: the account record comes from key
 * "login", the profile from "account", notification switches from "notify_setting" into Setting,
 * plus invited companies and the growth level list; a key missing from the JSON leaves its field
 * null.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 登陆返回
 *
 */
//CHECKSTYLE IGNORE 1 LINE
public class LoginResult extends BaseResult{
    @SerializedName("login")
    public User user;

    @SerializedName("account")
    public UserInfo userInfo;

    @SerializedName("notify_setting")
    public Setting settingResult;

    @SerializedName("invite_company_list")
    public ArrayList<InviteCompany> inviteCompanies;

    @SerializedName("game_growth_level_list")
    public LevelRoleList levelRoleList;
}
