/*
 * Friend recommendation response: a list of UserInfo plus the campus and campus-department ranks,
 * both kept as the strings sent.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommandFriendResultData extends BaseResult{

    @SerializedName("list")
    public List<UserInfo> list;

    @SerializedName("campus_dept_rank")
    public String campusDeptRank;

    @SerializedName("campus_rank")
    public String campusRank;



}
