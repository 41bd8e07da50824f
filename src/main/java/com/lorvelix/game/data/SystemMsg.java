/*
 * Carries only a message string, with no sender or type.
 */
package com.lorvelix.game.data;

/**
 * 系统通知
 */
public class SystemMsg {
    public String message;
}
