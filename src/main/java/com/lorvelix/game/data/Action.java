/*
 * Base payload sent to the game; action names the message and ret defaults to 1.
 */
package com.lorvelix.game.data;

public class Action {

    String action;
    public int ret = 1;

}
