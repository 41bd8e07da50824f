package com.lorvelix.db.dao;

import android.content.ContentValues;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ChatSettingData;

/**
 * Static helpers over the ChatSettingData table; one row per chat id (sid) and chat type.
 */
public class ChatSettingDataDAO {

    public static ChatSettingData getChatSettingData(String sid, int type) {
        return IMDBHelper.getInstance().queryTopOne(ChatSettingData.class, "sid=? and type=?",
                new String[]{sid, String.valueOf(type)});
    }

    /**
     * Stores mute as receive_notify (NOTIFY_YES or NOTIFY_NO), creating the row when the chat has
     * none yet.
     */
    public static void saveOrUpdateMute(String sid, int type, int mute) {
        ChatSettingData data = getChatSettingData(sid, type);
        if (data != null) {
            ContentValues values = new ContentValues();
            values.put(ChatSettingData.Columns.RECEIVE_NOTIFY, mute);
            IMDBHelper.getInstance().update(ChatSettingData.TABLE_NAME, values, "sid=? and type=?",
                    new String[]{sid, String.valueOf(type)});
        } else {
            data = new ChatSettingData();
            data.sid = sid;
            data.type = type;
            data.receive_notify = mute;
            IMDBHelper.getInstance().saveBindId(data);
        }
    }
}
