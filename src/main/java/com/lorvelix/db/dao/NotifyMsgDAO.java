package com.lorvelix.db.dao;

import android.content.ContentValues;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.BaseNotifyMsg;

import java.util.List;

/**
 * Helpers over the BaseNotifyMsg table of system notices. is_read is stored as the text "true" or
 * "false".
 */
public class NotifyMsgDAO {

    private static final String TABLE_NAME = BaseNotifyMsg.class.getSimpleName();

    /**
     * Returns the new row id, or -1 when a notice with the same msg_id and msg_type is already
     * stored.
     */
    public long save(BaseNotifyMsg msg) {
        BaseNotifyMsg obj = IMDBHelper.getInstance().queryTopOne(BaseNotifyMsg.class, "msg_id=? and msg_type=?",
                new String[]{String.valueOf(msg.msg_id), String.valueOf(msg.msg_type)});
        if (obj != null) {
            return -1;
        }
        return IMDBHelper.getInstance().saveBindId(msg);
    }

    public int delete(long rowId) {
        return IMDBHelper.getInstance().delete(TABLE_NAME, BaseNotifyMsg._ID + "=?",
                new String[]{String.valueOf(rowId)});
    }

    public int deleteAll(int[] msgTypes) {
        return IMDBHelper.getInstance().delete(TABLE_NAME, typesClause(msgTypes), typesArgs(msgTypes, null));
    }

    /**
     * One page of the notices of the given types, newest first.
     */
    public List<BaseNotifyMsg> queryMsgListByMsgTypes(int[] msgTypes, int offset, int limit) {
        return IMDBHelper.getInstance().queryAll(BaseNotifyMsg.class, typesClause(msgTypes),
                typesArgs(msgTypes, null), BaseNotifyMsg._ID + " desc", offset + ", " + limit);
    }

    public int queryMsgCountByMsgTypesAndState(int[] msgTypes, boolean isRead) {
        return IMDBHelper.getInstance().queryCount(TABLE_NAME, typesClause(msgTypes) + " and is_read=?",
                typesArgs(msgTypes, String.valueOf(isRead)));
    }

    public int updateReadStateByMsgId(long msgId) {
        return IMDBHelper.getInstance().update(TABLE_NAME, readValues(), "msg_id=?",
                new String[]{String.valueOf(msgId)});
    }

    public int updateReadStateByMstTypes(int[] msgTypes) {
        return IMDBHelper.getInstance().update(TABLE_NAME, readValues(), typesClause(msgTypes),
                typesArgs(msgTypes, null));
    }

    public int updateProcessState(long msgId, int state) {
        ContentValues values = new ContentValues();
        values.put("process_state", state);
        return IMDBHelper.getInstance().update(TABLE_NAME, values, "msg_id=?",
                new String[]{String.valueOf(msgId)});
    }

    private ContentValues readValues() {
        ContentValues values = new ContentValues();
        values.put("is_read", String.valueOf(true));
        return values;
    }

    /**
     * "msg_type in (?,?,...)" with one placeholder per type.
     */
    private String typesClause(int[] msgTypes) {
        StringBuilder sb = new StringBuilder("msg_type in (");
        for (int i = 0; i < msgTypes.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * The types as arguments, followed by extra when it is not null.
     */
    private String[] typesArgs(int[] msgTypes, String extra) {
        String[] args = new String[msgTypes.length + (extra != null ? 1 : 0)];
        for (int i = 0; i < msgTypes.length; i++) {
            args[i] = String.valueOf(msgTypes[i]);
        }
        if (extra != null) {
            args[msgTypes.length] = extra;
        }
        return args;
    }
}
