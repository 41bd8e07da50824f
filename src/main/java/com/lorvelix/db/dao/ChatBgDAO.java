package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.lorvelix.common.db.base.SqlBuilder;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ChatBg;

/**
 * Static helpers over the ChatBg table; one row per chat id and chat type.
 */
public class ChatBgDAO {

    public static ChatBg queryByMailIdType(String chatId, int chatType) {
        return IMDBHelper.getInstance().queryTopOne(ChatBg.class, "chat_id=? and chat_type=?",
                new String[]{chatId, String.valueOf(chatType)});
    }

    /**
     * Returns 0 when an existing row was updated, otherwise the new row id.
     */
    public static long saveOrUpdate(ChatBg bg) {
        long result = 0;
        ChatBg obj = queryByMailIdType(bg.chat_id, bg.chat_type);
        if (obj != null) {
            ContentValues values = SqlBuilder.getContentValuesByObj(bg);
            values.remove(BaseColumns._ID);
            IMDBHelper.getInstance().update(ChatBg.TABLE_NAME, values, "chat_id=? and chat_type=?",
                    new String[]{bg.chat_id, String.valueOf(bg.chat_type)});
        } else {
            result = IMDBHelper.getInstance().saveBindId(bg);
        }
        return result;
    }
}
