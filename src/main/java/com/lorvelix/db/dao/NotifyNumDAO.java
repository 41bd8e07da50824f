package com.lorvelix.db.dao;

import android.content.ContentValues;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.NotifyNum;

/**
 * Static helpers over the NotifyNum table; one row per notification key.
 */
public class NotifyNumDAO {

    public static NotifyNum querySingle(String key) {
        return IMDBHelper.getInstance().queryTopOne(NotifyNum.class, "_key=?", new String[]{key});
    }

    /**
     * Returns 0 when an existing key was updated, otherwise the new row id.
     */
    public static long saveOrUpdate(NotifyNum notifyNum) {
        long result = 0;
        if (querySingle(notifyNum._key) != null) {
            ContentValues values = new ContentValues();
            values.put("_num", notifyNum._num);
            IMDBHelper.getInstance().update(NotifyNum.TABLE_NAME, values, "_key=?", new String[]{notifyNum._key});
        } else {
            result = IMDBHelper.getInstance().saveBindId(notifyNum);
        }
        return result;
    }

    public static int clear(String key) {
        return IMDBHelper.getInstance().delete(NotifyNum.TABLE_NAME, "_key=?", new String[]{key});
    }

    public static int clearAll() {
        return IMDBHelper.getInstance().delete(NotifyNum.TABLE_NAME, null, null);
    }
}
