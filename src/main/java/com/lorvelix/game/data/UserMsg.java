/*
 * Ties a UserInfo to a CommonShowMsg.ChatBody and an int type.
 */
package com.lorvelix.game.data;

import com.lorvelix.db.bean.UserInfo;

/**
 * 留言
 */
public class UserMsg {

    public UserInfo userInfo;
    public CommonShowMsg.ChatBody content;
    public int type;
}
