/*
 * BaseResult carrying GroupMember records under "list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.util.List;

public class GroupMemberListResult extends BaseResult {

    public List<GroupMember> list;
}
