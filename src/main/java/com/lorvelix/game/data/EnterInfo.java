/*
 * Entry payload carrying a user token, a room token and the user's info.
 */
package com.lorvelix.game.data;

import com.lorvelix.network.http.data.result.SUserInfo;

public class EnterInfo extends Action {

    public String user_token;
    public String room_token;
    public SUserInfo userinfo;
}
