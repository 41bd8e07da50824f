/*
 * BaseResult giving one Group and its GroupMember list under member_list.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.util.List;

public class GroupInfoResult extends BaseResult {

    public Group info;

    public List<GroupMember> member_list;
}
