/*
 * Plain holder, not a Throwable, pairing a server error message with an int type; the four TYPE
 * constants name the codes.
 */
package com.lorvelix.game.data;

public class ServerException {
    public String message;
    public int type;

    public static final int TYPE_ENTER_ERROR = 1;
    public static final int TYPE_KICK_OUT_ERROR = 2;
    public static final int TYPE_CHANGE_GAME_ERROR = 3;
    public static final int TYPE_START_GAME_ERROR = 4;
}
