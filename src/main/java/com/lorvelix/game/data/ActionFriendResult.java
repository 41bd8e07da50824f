/*
 * Friendship reply for one jid; is_success is 1 for a friend and 0 otherwise.
 */
package com.lorvelix.game.data;

// 是否是好友查询
public class ActionFriendResult extends Action{

    public String jid;
    public int is_success;

}
