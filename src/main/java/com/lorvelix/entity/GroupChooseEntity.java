/*
 * Holds one selectable target (a group, company, building or other) with its id, name, selection
 * state and type byte.
 */
package com.lorvelix.entity;

import java.io.Serializable;

/**
 * 可选中的群组、公司、楼等实体
 */
public class GroupChooseEntity implements Serializable {
    public static final byte STATE_UNSELECTED = -1;
    public static final byte STATE_SELETED = 1;
    public static final byte STATE_DISABLE = 0;
    /**
     * 群组
     */
    public static final byte TYPE_GROUP = 0;
    /**
     * 公司
     */
    public static final byte TYPE_COMPANY = 1;
    /**
     * 楼
     */
    public static final byte TYPE_BUILD = 2;
    /**
     * 公司入驻邀请
     */
    public static final byte TYPE_COMPANY_INVITED = 3;
    /**
     * 其他
     */
    public static final byte TYPE_OTHER = -1;

    /**
     * Leaves state and type at 0, which read as STATE_DISABLE and TYPE_GROUP.
     */
    public GroupChooseEntity() {
    }

    public GroupChooseEntity(byte state, byte type, String id, String name) {
        this.state = state;
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public byte state;
    public byte type;
    public String id;
    public String name;
}
