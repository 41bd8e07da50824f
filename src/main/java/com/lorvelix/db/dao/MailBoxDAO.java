package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvelix.common.db.base.SqlBuilder;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.util.Logger;

import java.util.List;

/**
 * Static helpers over the MailBox table: one row per conversation, keyed by mail_id and mail_type
 * (0 one-to-one, 1 group). stat follows the message states: 0 sending, 1 sent, 2 failed, 3
 * received and unread, 4 read.
 */
public class MailBoxDAO {

    private static final String WHERE_BOX = "mail_id=? and mail_type=?";

    public static MailBox queryByMailIdType(String mailId, int mailType) {
        return IMDBHelper.getInstance().queryTopOne(MailBox.class, WHERE_BOX,
                new String[]{mailId, String.valueOf(mailType)});
    }

    public static List<MailBox> queryAll() {
        return IMDBHelper.getInstance().queryAll(MailBox.class, null);
    }

    /**
     * Writes the box's latest message. An existing row keeps its top and noremind settings, and
     * unread is added to its count; a new row starts with unread. Returns 0 when an existing row
     * was updated, otherwise the new row id. Synchronized: the socket thread and the main thread
     * both write boxes, and a look-up then insert must not make two rows for one conversation.
     */
    public static synchronized long saveOrUpdate(MailBox box, int unread) {
        long result = 0;
        MailBox obj = queryByMailIdType(box.mail_id, box.mail_type);
        if (obj != null) {
            ContentValues values = SqlBuilder.getContentValuesByObj(box);
            values.remove(BaseColumns._ID);
            values.remove("top");
            values.remove("noremind");
            values.put("unread", obj.unread + unread);
            IMDBHelper.getInstance().update(MailBox.TABLE_NAME, values, WHERE_BOX,
                    new String[]{box.mail_id, String.valueOf(box.mail_type)});
        } else {
            box.unread = unread;
            result = IMDBHelper.getInstance().saveBindId(box);
        }
        return result;
    }

    public static int deleteMailBox(String mailId, int mailType) {
        return IMDBHelper.getInstance().delete(MailBox.TABLE_NAME, WHERE_BOX,
                new String[]{mailId, String.valueOf(mailType)});
    }

    public static int deleteAllMsg() {
        return IMDBHelper.getInstance().delete(MailBox.TABLE_NAME, null, null);
    }

    /**
     * The unread messages of all boxes together.
     */
    public static int getUnreadCount() {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = IMDBHelper.getInstance().rawQuery("select sum(unread) from " + MailBox.TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * The unread count of one group's box, 0 when the group has none.
     */
    public static int queryGroupUnReadCount(long gid) {
        MailBox box = queryByMailIdType(String.valueOf(gid), 1);
        return box == null ? 0 : box.unread;
    }

    public static int updateUnread(String mailId, int mailType, int unread) {
        ContentValues values = new ContentValues();
        values.put("unread", unread);
        return update(values, mailId, mailType);
    }

    public static int updateAvatar(String mailId, int mailType, String icon) {
        ContentValues values = new ContentValues();
        values.put("icon", icon);
        return update(values, mailId, mailType);
    }

    public static int updateName(String mailId, int mailType, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return update(values, mailId, mailType);
    }

    /**
     * Sets the send state of a box while it still shows the message msgId. A positive time also
     * replaces the box time.
     */
    public static int updateInfo(String mailId, int mailType, long msgId, long time, int stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        if (time > 0) {
            values.put("_time", time);
        }
        return IMDBHelper.getInstance().update(MailBox.TABLE_NAME, values, WHERE_BOX + " and msg_id=?",
                new String[]{mailId, String.valueOf(mailType), String.valueOf(msgId)});
    }

    /**
     * Sets the state of the box whose latest message has this uuid.
     */
    public static int updateState(String msgUuid, int stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        return IMDBHelper.getInstance().update(MailBox.TABLE_NAME, values, "msg_uuid=?",
                new String[]{msgUuid});
    }

    /**
     * Like updateState, for a box whose latest message was sent (stat 1) only.
     */
    public static int updateCommonState(String msgUuid, int stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat);
        return IMDBHelper.getInstance().update(MailBox.TABLE_NAME, values, "msg_uuid=? and stat=?",
                new String[]{msgUuid, String.valueOf(1)});
    }

    /**
     * Boxes still sending (stat 0) are marked failed (stat 2).
     */
    public static int updateStateToFailed() {
        ContentValues values = new ContentValues();
        values.put("stat", 2);
        return IMDBHelper.getInstance().update(MailBox.TABLE_NAME, values, "stat=?",
                new String[]{String.valueOf(0)});
    }

    public static int resetSendState() {
        return updateStateToFailed();
    }

    private static int update(ContentValues values, String mailId, int mailType) {
        return IMDBHelper.getInstance().update(MailBox.TABLE_NAME, values, WHERE_BOX,
                new String[]{mailId, String.valueOf(mailType)});
    }
}
