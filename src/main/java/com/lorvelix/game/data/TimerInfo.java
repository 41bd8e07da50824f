/*
 * Pairs a seconds count with a type code; TYPE_START is 0 and TYPE_END is 1.
 */
package com.lorvelix.game.data;

/**
 * 计时器的数据类型
 */
public class TimerInfo {

    public static final int TYPE_START = 0;
    public static final int TYPE_END = 1;

    public int type;
    public int seconds;

}
