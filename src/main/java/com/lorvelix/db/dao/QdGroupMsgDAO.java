package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.lorvelix.common.db.base.SqlBuilder;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.entity.SaveRet;

import java.util.List;

/**
 * Static helpers over the QdGroupMsg table. msgid is the group's message sequence number; a row
 * with stat -1 is a placeholder for a message not fetched yet.
 */
public class QdGroupMsgDAO {

    private static final String TABLE_NAME = QdGroupMsg.class.getSimpleName();

    public static QdGroupMsg queryByMsgId(long gid, String msgId, int direct) {
        return IMDBHelper.getInstance().queryTopOne(QdGroupMsg.class, "gid=? and msgid=? and direct=?",
                new String[]{String.valueOf(gid), msgId, String.valueOf(direct)});
    }

    /**
     * A new message is inserted, and a placeholder with the same msgid is filled in; both give
     * isNew true. A message already stored is left as it is and gives isNew false.
     */
    public static SaveRet save(QdGroupMsg msg) {
        SaveRet ret = new SaveRet();
        QdGroupMsg obj = queryByMsgId(msg.gid, msg.msgid, msg.direct);
        if (obj == null) {
            ret.rowid = IMDBHelper.getInstance().saveBindId(msg);
            ret.isNew = true;
        } else {
            ret.rowid = obj.rowid;
            ret.isNew = obj.stat == -1;
            if (ret.isNew) {
                replace(obj.rowid, msg);
            }
        }
        return ret;
    }

    /**
     * Stores a message fetched as history: it fills its placeholder, or is inserted when the
     * group has no row for it.
     */
    public static void updateHistory(QdGroupMsg msg) {
        save(msg);
    }

    /**
     * One page of a group chat, newest first: offset rows are skipped and at most limit returned.
     */
    public static List<QdGroupMsg> queryMsgList(long gid, int offset, int limit) {
        return IMDBHelper.getInstance().queryAll(QdGroupMsg.class, "gid=?", new String[]{String.valueOf(gid)},
                "_id desc", offset + ", " + limit);
    }

    /**
     * The newest message of a group chat, or null when the group has none.
     */
    public static QdGroupMsg queryLast(long gid) {
        List<QdGroupMsg> list = queryMsgList(gid, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public static int deleteMsgByRid(long rowId) {
        return IMDBHelper.getInstance().delete(TABLE_NAME, "_id=?", new String[]{String.valueOf(rowId)});
    }

    /**
     * Sets the state of one row; a positive time (the server time) also replaces its time.
     */
    public static int updateMsgStatus(long rowId, int stat, long time) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        if (time > 0) {
            values.put("_time", time);
        }
        return IMDBHelper.getInstance().update(TABLE_NAME, values, "_id=?", new String[]{String.valueOf(rowId)});
    }

    /**
     * Received group messages still unread (stat 3) become read (stat 4).
     */
    public static int updateReaded() {
        ContentValues values = new ContentValues();
        values.put("stat", 4);
        return IMDBHelper.getInstance().update(TABLE_NAME, values, "stat=? and direct=?",
                new String[]{String.valueOf(3), String.valueOf(1)});
    }

    private static void replace(long rowId, QdGroupMsg msg) {
        ContentValues values = SqlBuilder.getContentValuesByObj(msg);
        values.remove(BaseColumns._ID);
        IMDBHelper.getInstance().update(TABLE_NAME, values, "_id=?", new String[]{String.valueOf(rowId)});
    }
}
