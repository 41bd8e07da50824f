/*
 * Holds a chat's settings, namely its sid, type, pinned state and notification mode, readable from
 * JSON through the SerializedName keys and stored through EADBField.
 */
package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatSettingData extends BaseBean implements Serializable {
    public final static String TABLE_NAME = ChatSettingData.class.getSimpleName();
    /**
     * UN_TOP and TOP are the values of top; a new object starts unpinned.
     */
    public final static int UN_TOP = 0;
    public final static int TOP = 1;

    /**
     * Values for receive_notify; the field's default of 0 equals NOTIFY_YES.
     */
    public final static int NOTIFY_YES = 0;
    public final static int NOTIFY_NO = 1;
    public final static int NOTIFY_NO_NIGHT = 2;


    @SerializedName("sid")
    @EADBField(type = EADBField.EADBFieldType.Text)
    public String sid;

    /**
     * The JSON key mail_type fills the field named type.
     */
    @SerializedName("mail_type")
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int type;

    @SerializedName("top")
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int top = UN_TOP;


    @SerializedName("receive_notify")
    @EADBField(type = EADBField.EADBFieldType.Integer)
    public int receive_notify;

    /**
     * Column name strings for queries; subclasses extend this class to add their own.
     */
    public static class Columns extends BaseBean.Columns {
        public final static String RECEIVE_NOTIFY = "receive_notify";
        public final static String TOP = "top";
    }
}
