/*
 * Tells the game whether the share target of the given type is installed, as 1 or 0.
 */
package com.lorvelix.game.data;

public class ActionShareInstall extends Action {

    public String type;
    public int install;

}
