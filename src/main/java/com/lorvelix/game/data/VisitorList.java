/*
 * Gson wrapper that reads a visitor_list JSON array into a list of UserInfo.
 */
package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VisitorList {
    @SerializedName("visitor_list")
    public ArrayList<UserInfo> vistorList;
}
