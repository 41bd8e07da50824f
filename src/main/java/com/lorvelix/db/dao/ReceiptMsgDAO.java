package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.lorvelix.common.db.base.SqlBuilder;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.ReceiptMsg;

import java.util.List;

/**
 * Static helpers over the ReceiptMsg table; one row per receipt (jid and uuid of the message it
 * acknowledges).
 */
public class ReceiptMsgDAO {

    /**
     * Returns the row id of the stored receipt, whether it was inserted or updated.
     */
    public static long saveOrUpdate(ReceiptMsg receipt) {
        ReceiptMsg obj = IMDBHelper.getInstance().queryTopOne(ReceiptMsg.class, "_jid=? and _uuid=?",
                new String[]{receipt._jid, receipt._uuid});
        if (obj != null) {
            ContentValues values = SqlBuilder.getContentValuesByObj(receipt);
            values.remove(BaseColumns._ID);
            IMDBHelper.getInstance().update(ReceiptMsg.TABLE_NAME, values, BaseColumns._ID + "=?",
                    new String[]{String.valueOf(obj.rowid)});
            return obj.rowid;
        }
        return IMDBHelper.getInstance().saveBindId(receipt);
    }

    public static List<ReceiptMsg> queryAll() {
        return IMDBHelper.getInstance().queryAll(ReceiptMsg.class, null, null, null, null);
    }

    public static int delete(long rowId) {
        return IMDBHelper.getInstance().delete(ReceiptMsg.TABLE_NAME, BaseColumns._ID + "=?",
                new String[]{String.valueOf(rowId)});
    }
}
