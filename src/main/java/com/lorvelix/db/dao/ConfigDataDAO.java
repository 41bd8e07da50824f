package com.lorvelix.db.dao;

import android.content.ContentValues;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ConfigData;

/**
 * Static helpers over the ConfigData key-value table.
 */
public class ConfigDataDAO {

    public static ConfigData querySingle(String key) {
        return IMDBHelper.getInstance().queryTopOne(ConfigData.class, "key=?", new String[]{key});
    }

    /**
     * Returns 0 when an existing key was updated, otherwise the new row id.
     */
    public static long saveOrUpdate(ConfigData data) {
        long result = 0;
        if (querySingle(data.key) != null) {
            ContentValues values = new ContentValues();
            values.put("value", data.value);
            IMDBHelper.getInstance().update(ConfigData.class.getSimpleName(), values, "key=?",
                    new String[]{data.key});
        } else {
            result = IMDBHelper.getInstance().saveBindId(data);
        }
        return result;
    }

    /**
     * Stores the id of the last message read in a group.
     */
    public static long saveOrUpdate(long gid, long readId) {
        ConfigData data = new ConfigData();
        data.key = ConfigData.KEY_MSG_READ_GROUP_PRE + gid;
        data.value = String.valueOf(readId);
        return saveOrUpdate(data);
    }

    /**
     * The id of the last one-to-one message fetched from the server, 0 when none is stored.
     */
    public static long queryClientReadId() {
        return queryLong(ConfigData.KEY_MSG_READ_ID);
    }

    /**
     * The id of the last message read in a group, 0 when none is stored.
     */
    public static long queryGroupReadId(long gid) {
        return queryLong(ConfigData.KEY_MSG_READ_GROUP_PRE + gid);
    }

    private static long queryLong(String key) {
        ConfigData data = querySingle(key);
        if (data == null || data.value == null) {
            return 0;
        }
        return Long.parseLong(data.value);
    }
}
