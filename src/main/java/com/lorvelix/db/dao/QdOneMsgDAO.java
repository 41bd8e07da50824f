package com.lorvelix.db.dao;

import android.content.ContentValues;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.entity.SaveRet;

import java.util.List;

/**
 * Static helpers over the QdOneMsg table. stat: 0 sending, 1 sent, 2 failed, 3 received and
 * unread, 4 read. direct: 0 sent by this user, 1 received.
 */
public class QdOneMsgDAO {

    private static final String TABLE_NAME = QdOneMsg.class.getSimpleName();

    /**
     * A message whose msgid and direct are already stored is not saved again; the result then
     * carries the stored row id and isNew false.
     */
    public static SaveRet save(QdOneMsg msg) {
        SaveRet ret = new SaveRet();
        QdOneMsg obj = IMDBHelper.getInstance().queryTopOne(QdOneMsg.class, "msgid=? and direct=?",
                new String[]{msg.msgid, String.valueOf(msg.direct)});
        if (obj != null) {
            ret.rowid = obj.rowid;
            ret.isNew = false;
        } else {
            ret.rowid = IMDBHelper.getInstance().saveBindId(msg);
            ret.isNew = true;
        }
        return ret;
    }

    /**
     * One page of a chat, newest first: offset rows are skipped and at most limit returned.
     */
    public static List<QdOneMsg> queryMsgList(String jid, int offset, int limit) {
        return IMDBHelper.getInstance().queryAll(QdOneMsg.class, "jid=?", new String[]{jid},
                "_id desc", offset + ", " + limit);
    }

    /**
     * The newest message of a chat, or null when the chat has none.
     */
    public static QdOneMsg queryLast(String jid) {
        List<QdOneMsg> list = queryMsgList(jid, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public static int deleteMsgByRid(long rowId) {
        return IMDBHelper.getInstance().delete(TABLE_NAME, "_id=?", new String[]{String.valueOf(rowId)});
    }

    public static int deleteAllMsg() {
        return IMDBHelper.getInstance().delete(TABLE_NAME, null, null);
    }

    public static int updateMsgStatus(String msgUuid, int stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        return IMDBHelper.getInstance().update(TABLE_NAME, values, "msg_uuid=?", new String[]{msgUuid});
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
     * Messages left sending (stat 0), for example by a lost connection, are marked failed.
     */
    public static int updateStatusToFailed() {
        ContentValues values = new ContentValues();
        values.put("stat", 2);
        return IMDBHelper.getInstance().update(TABLE_NAME, values, "stat=? and direct=?",
                new String[]{String.valueOf(0), String.valueOf(0)});
    }

    /**
     * After this user's receipt for msgUuid was accepted: the received unread messages of the chat
     * up to that one become read. Returns the row id of msgUuid, 0 when it is not stored.
     */
    public static long updateCommonUnreaded(String jid, String msgUuid) {
        return markRead(jid, msgUuid, 1, 3);
    }

    /**
     * On the peer's receipt for msgUuid: this user's sent messages of the chat up to that one
     * become read. Returns the row id of msgUuid, 0 when it is not stored.
     */
    public static long updateCommonSend2Read(String jid, String msgUuid) {
        return markRead(jid, msgUuid, 0, 1);
    }

    /**
     * On the peer's receipt that it read msgUuid at readTime: only that message becomes read, with
     * its read time. Returns its row id, 0 when it is not stored.
     */
    public static long updateReceivedReaded(String jid, String msgUuid, long readTime) {
        QdOneMsg msg = queryByUuid(jid, msgUuid);
        if (msg == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("stat", 4);
        values.put("read_time", readTime);
        IMDBHelper.getInstance().update(TABLE_NAME, values, "_id=?", new String[]{String.valueOf(msg.rowid)});
        return msg.rowid;
    }

    private static long markRead(String jid, String msgUuid, int direct, int fromStat) {
        QdOneMsg msg = queryByUuid(jid, msgUuid);
        if (msg == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("stat", 4);
        IMDBHelper.getInstance().update(TABLE_NAME, values, "jid=? and direct=? and stat=? and _id<=?",
                new String[]{jid, String.valueOf(direct), String.valueOf(fromStat), String.valueOf(msg.rowid)});
        return msg.rowid;
    }

    private static QdOneMsg queryByUuid(String jid, String msgUuid) {
        return IMDBHelper.getInstance().queryTopOne(QdOneMsg.class, "jid=? and msg_uuid=?",
                new String[]{jid, msgUuid});
    }
}
