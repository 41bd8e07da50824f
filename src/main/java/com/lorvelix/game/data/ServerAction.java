/*
 * An Action carrying one text payload, which the constructor sets.
 */
package com.lorvelix.game.data;

public class ServerAction extends Action {
    public String content;

    public ServerAction(String c){
        this.content = c;
    }

}
