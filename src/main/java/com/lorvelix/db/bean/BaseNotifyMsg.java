/*
 * Describes one stored notification row, with its type, id, read flag, time, sender and body,
 * mapped to columns through the EADBField annotations.
 */
package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.entity.GoodsMsg;

import java.io.Serializable;

public class BaseNotifyMsg implements Serializable {

    public final static String _ID = "_id";

    /**
     * rowid is the table key and is stored in the column named by _ID.
     */
    @EADBField(fieldName = _ID, mode = EADBField.EADBFieldMode.Key)
    public long rowid;
    //消息类型
    @EADBField(mode = EADBField.EADBFieldMode.NotNull, type = EADBField.EADBFieldType.Integer)
    public int msg_type;

    //消息id
    @EADBField(mode = EADBField.EADBFieldMode.NotNull, type = EADBField.EADBFieldType.Integer)
    public long msg_id;

    /**
     * A boolean column declared with the Default field type and a not-null rule.
     */
    @EADBField(mode = EADBField.EADBFieldMode.NotNull, type = EADBField.EADBFieldType.Default)
    public boolean is_read;

    @EADBField(mode = EADBField.EADBFieldMode.NotNull, type = EADBField.EADBFieldType.Integer)
    public long _time;

    @EADBField(type = EADBField.EADBFieldType.Text)
    public String sender_nickname;

    @EADBField(type = EADBField.EADBFieldType.Text)
    public String sender_jid;

    //消息
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String msg_body;

    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int process_state;

    @EADBField(type = EADBField.EADBFieldType.Text)
    public String msg_extra;

    @EADBField(type = EADBField.EADBFieldType.Text)
    public String service_type;

    /**
     * mGoodsMsg carries no EADBField annotation, unlike the fields above it.
     */
    public GoodsMsg mGoodsMsg;

}
