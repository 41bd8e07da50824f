/*
 * Friend-list reply to the game; is_success is 0 when the list is null.
 */
package com.lorvelix.game.data;

import com.lorvelix.entity.Friend;

import java.util.List;

public class ActionFriendList extends Action {

    public int is_success;

    public List<Friend> call_list;

}
