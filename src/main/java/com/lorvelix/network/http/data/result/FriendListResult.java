/*
 * Friend-list response that relationUsersResult converts into a RelationUsersResult for code that
 * works with relation lists.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.entity.Friend;

import java.util.ArrayList;

public class FriendListResult extends BaseResult {
    public ArrayList<Friend> friends;
    public int friend_count;
    public String[] friend_jids;

    /**
     * Copies status fields, maps friend_count to count and friend_jids to jids, and converts each
     * Friend via getFullUserInfo.
     */
    public RelationUsersResult relationUsersResult() {
        RelationUsersResult ret = new RelationUsersResult();
        ret.errorCode = errorCode;
        ret.errorMessage = errorMessage;
        ret.count = friend_count;
        // The array reference is shared, not copied, so later edits show in both objects.
        ret.jids = friend_jids;
        ret.ret = this.ret;
        // With friends null or empty, infos is left unset; otherwise 3 friends give 3 infos in the
        // same order.
        if (friends != null && friends.size() > 0) {
            ret.infos = new ArrayList<>(friends.size());
            for (int i = 0; i < friends.size(); i++) {
                ret.infos.add(friends.get(i).getFullUserInfo());
            }
        }
        return ret;
    }
}
