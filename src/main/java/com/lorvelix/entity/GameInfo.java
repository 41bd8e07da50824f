/*
 * Plain serializable record of one game entry for a jid, with six public fields and no behavior.
 */
package com.lorvelix.entity;

import java.io.Serializable;

public class GameInfo implements Serializable {
    public long game_id;
    public String jid;
    public int level;
    public String name;
    public long score;
    public String title;
}
