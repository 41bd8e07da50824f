/*
 * Holds a friend relation's own settings next to the friend's UserInfo, and merges the two on
 * request.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.UserInfo;

public class Friend {
    public String jid;
    public int hidden;
    public String fjid;
    public String nickname;
    public String background;
    public int send_flowers;
    public int receive_flowers;
    public int receive_nofity;
    public UserInfo user_info;

    /**
     * Copies this relation's nickname (as alias), flower counts, background, receive_nofity and
     * hidden values into user_info itself, then returns that same object. Repeated calls overwrite
     * those fields again, and a null user_info returns null.
     */
    public UserInfo getFullUserInfo() {
        if (user_info != null) {
            user_info.alias = nickname;
            user_info.send_flowers = send_flowers;
            user_info.receive_flowers = receive_flowers;
            user_info.background = background;
            user_info.receive_notify = receive_nofity;
            user_info.hidden = hidden;
        }
        return user_info;
    }
}
