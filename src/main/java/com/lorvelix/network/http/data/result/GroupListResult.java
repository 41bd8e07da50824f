/*
 * BaseResult carrying Group records under "list".
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

import java.util.List;

public class GroupListResult extends BaseResult {

    public List<Group> list;
}
