package com.lorvelix.entity;

/**
 * Result of saving a message: its row id, and whether a new row was inserted.
 */
public class SaveRet {
    public long rowid;
    public boolean isNew;
}
