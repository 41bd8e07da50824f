/*
 * Seat in a game room: the seated UserInfo plus a state among STATE_EMPTY 0, STATE_UNREADY 1,
 * STATE_READY 2 and STATE_LOCK -1.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.db.bean.UserInfo;

public class GameSeatPosition {
    
    public static final int STATE_EMPTY = 0;
    public static final int STATE_UNREADY = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_LOCK = -1;


    /**
     * Leaves userInfo null and state 0, which equals STATE_EMPTY.
     */
    public GameSeatPosition() {
        super();
    }

    public GameSeatPosition(UserInfo user) {
        this.userInfo = user;
        this.state = STATE_UNREADY;
    }

    public UserInfo userInfo;
    public int state;

    /**
     * Seating a user always resets state to STATE_UNREADY, even for a ready or locked seat or a
     * null user.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        this.state = STATE_UNREADY;

    }
}
