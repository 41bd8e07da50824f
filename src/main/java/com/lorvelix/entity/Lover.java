/*
 * Serializable profile of a partner: jid, avatar, nickname, flower count and VIP level.
 */
package com.lorvelix.entity;

import java.io.Serializable;

public class Lover implements Serializable {
    public String jid;
    public String avatar;
    public String nickname;
    public int flowers;//情侣的小红花数量
    public int vip;//情侣的vip等级
}
