package com.lorvelix.common.db.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.NotifyNum;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tables made from annotated beans. */
@RunWith(RobolectricTestRunner.class)
public class SqlBuilderTest {

    @Test
    public void createSqlNamesEveryAnnotatedColumn() {
        String sql = SqlBuilder.getCreateTableSql(NotifyNum.class);
        assertTrue(sql, sql.startsWith("CREATE TABLE IF NOT EXISTS NotifyNum(") && sql.endsWith(");"));
        assertTrue(sql, sql.contains("_key Text NOT NULL"));
        assertTrue(sql, sql.contains("_num Integer"));
        assertTrue(sql, sql.matches(".*_id +INTEGER PRIMARY KEY.*"));
        assertEquals(3, sql.split(",").length);
    }

    @Test
    public void helperCreatesAllTables() {
        IMDBHelper.init(RuntimeEnvironment.getApplication(), "u1");
        SQLiteDatabase db = IMDBHelper.getInstance().getReadableDatabase();
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("MailBox", "QdOneMsg", "ConfigData",
                "NotifyNum", "UGCJob", "UploadSession", "ReceiptMsg", "UserInfo", "BaseNotifyMsg", "QdGroupMsg",
                "ChatBg", "ChatSettingData")));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("qdim_u1.db").exists());
    }
}
