/*
 * Keeps one SQLite database per signed-in user, with the file named from the user's jid, and
 * creates or migrates the tables for the message, mailbox, setting and user beans through
 * SqlBuilder. getInstance lazily builds the shared helper from the current session, while init
 * replaces it for another user and closes the previous one first. A new file goes through
 * onCreate, which makes every table at the current schema; an older file goes through onUpgrade,
 * which changes only the chat-setting table.
 */
package com.lorvelix.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.db.base.BaseEASQLiteOpenHelper;
import com.lorvelix.common.db.base.SqlBuilder;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.ConfigData;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.NotifyNum;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.ReceiptMsg;
import com.lorvelix.db.bean.UGCJob;
import com.lorvelix.db.bean.UploadSession;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.Logger;

public class IMDBHelper extends BaseEASQLiteOpenHelper {

    private static IMDBHelper instance;

    /**
     * Returns null when no helper exists yet and no user is signed in, so callers must check;
     * otherwise the first call opens the session user's database.
     */
    public synchronized static BaseEASQLiteOpenHelper getInstance() {
        if (instance == null && UserSession.getCurrentUser() != null) {
            String username = UserSession.getCurrentUser().jid;
            init(QDApplication.getAppContext(), username);
        }
        return instance;
    }

    public static synchronized void init(Context context, String username) {
        // Each user gets a separate file, e.g. jid u1 gives qdim_u1.db, so switching user switches
        // database.
        String dbName = "qdim_" + username + ".db";
        // The old helper is closed before it is replaced, so its connection is not left open once
        // nothing refers to it.
        if (instance != null) {
            instance.close();
        }
        instance = new IMDBHelper(context, dbName, null, DB_VERSION);
    }

    @Override
    public synchronized void closeDB() {
        // The static field is not cleared here, so later getInstance calls return this same closed
        // helper instead of building a new one.
        if (instance != null) {
            instance.close();
            Logger.error("IMDBHelper", "db instance.close");
        }
    }

    /**
     * Raising this number makes existing files run onUpgrade with their old version.
     */
    private static final int DB_VERSION = 3;

    private IMDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        Logger.info("IMDBHelper", "onCreate ");
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        Logger.info("IMDBHelper", "onUpgrade " + oldVersion + ", " + newVersion);
        // Cases fall through: from version 1 the table is created and then, with no break, dropped
        // and created again; from version 2 it is only dropped and recreated, which discards its
        // rows; version 3 or later does nothing.
        switch (oldVersion){
            case 1:
                db.execSQL(SqlBuilder.getCreateTableSql(ChatSettingData.class));
            case 2:
                db.execSQL(SqlBuilder.getDropTableSql(ChatSettingData.class));
                db.execSQL(SqlBuilder.getCreateTableSql(ChatSettingData.class));
                break;
            default:
                break;
        }
    }

    /**
     * Prints and swallows a SQLException so a failing statement does not abort the caller.
     */
    public void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every table is created here at the current schema, including ChatSettingData, so a fresh
     * install never needs onUpgrade.
     */
    private void createAllTables(SQLiteDatabase db) {
        db.execSQL(SqlBuilder.getCreateTableSql(MailBox.class));
        db.execSQL(SqlBuilder.getCreateTableSql(QdOneMsg.class));
        db.execSQL(SqlBuilder.getCreateTableSql(ConfigData.class));
        db.execSQL(SqlBuilder.getCreateTableSql(NotifyNum.class));
        db.execSQL(SqlBuilder.getCreateTableSql(UGCJob.class));
        db.execSQL(SqlBuilder.getCreateTableSql(UploadSession.class));
        db.execSQL(SqlBuilder.getCreateTableSql(ReceiptMsg.class));
        db.execSQL(SqlBuilder.getCreateTableSql(UserInfo.class));
        db.execSQL(SqlBuilder.getCreateTableSql(BaseNotifyMsg.class));
        db.execSQL(SqlBuilder.getCreateTableSql(QdGroupMsg.class));
        db.execSQL(SqlBuilder.getCreateTableSql(ChatBg.class));
        db.execSQL(SqlBuilder.getCreateTableSql(ChatSettingData.class));
    }
}
