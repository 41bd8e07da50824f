package com.lorvelix.entity;

/**
 * Read receipt from a peer: messages to jid up to lastRowid were read, at readedTime.
 */
public class ReceiptNotify {
    public String jid;
    public boolean isGroup;
    public boolean isSingle;
    public long lastRowid;
    public long readedTime;
}
