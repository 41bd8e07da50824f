/*
 * Add-friend response carrying the flowers spent and the resulting flower total.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

/**
 * 添加好友接口返回值
 */
public class AddFriendResult extends BaseResult {

    public int spend; // 花費的鮮花

    public int flowers; //當前總共鮮花數
}
