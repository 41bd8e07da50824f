/*
 * Response carrying one RoomInfo, read from the key room_info.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

/**
 * 群组基本信息
 *
 */
public class RoomResult extends BaseResult{

    public RoomInfo room_info;
}
