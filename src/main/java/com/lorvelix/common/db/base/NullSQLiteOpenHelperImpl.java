/*
 * A database helper whose overrides do no database work: writes, transaction calls and closing
 * return at once, inserts, replaces, updates, deletes and counts report 0, lookups and cursors
 * come back null, and column checks report false. The one exception is the two-argument queryAll,
 * which forwards to BaseEASQLiteOpenHelper. A single shared instance is built lazily through a
 * holder class, so callers reach it only through getInstance.
 */
package com.lorvelix.common.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 空实现的数据库帮助类：所有操作均不执行
 */

@Deprecated
public class NullSQLiteOpenHelperImpl extends BaseEASQLiteOpenHelper {

    /**
     * Private so the holder's instance is the only one; it is built with a null context, a null
     * name and version 0.
     */
    private NullSQLiteOpenHelperImpl(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The holder class is loaded on the first call, so the instance is created then, and the JVM's
     * class initialisation makes that creation happen once.
     */
    public static BaseEASQLiteOpenHelper getInstance() {
        return NullSQLiteOpenHelperImpl.INSTANCE_HOLDER.mInstance;
    }

    @Override
    public void execSQL(String sql) {

    }

    @Override
    public void beginTransaction() {

    }

    @Override
    public void setTransactionSuccessful() {

    }

    @Override
    public void endTransaction() {

    }

    @Override
    public void insert(Object obj) {

    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues initialValues) {
        // 0 is returned as the row id, so callers cannot tell this apart from a real id of 0.
        return 0;
    }

    @Override
    public long saveBindId(Object obj) {
        return 0;
    }

    @Override
    public long replace(String table, ContentValues initialValues) {
        return 0;
    }

    @Override
    public synchronized void close() {

    }

    @Override
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        return 0;
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return 0;
    }

    @Override
    public int queryCount(String tableName, String colums, String[] selectionArgs) {
        return 0;
    }

    @Override
    public synchronized void closeDB() {

    }

    @Override
    public <T> T queryTopOne(Class<T> clazz, String groupSql, String[] groupArgs) {
        return null;
    }

    @Override
    public <T> List<T> queryAll(Class<T> clazz, String selection) {
        // Unlike the other query overrides, this one returns whatever the base class produces
        // rather than a fixed value.
        return super.queryAll(clazz, selection);
    }

    @Override
    protected boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        // Reporting false makes every column appear absent to callers that check before using one.
        return false;
    }


    @Override
    public <T> List<T> queryAll(Class<T> clazz, String selection, String[] selectionArgs, String orderBy, String limit) {
        // Callers get null rather than an empty list, so they must check for null before
        // iterating.
        return null;
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy) {
        // A null cursor is returned, so callers must check before reading or closing it.
        return null;
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        return null;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return null;
    }

    private static class INSTANCE_HOLDER {
        /**
         * Held in a nested class so the instance is created on first access to getInstance rather
         * than when the outer class loads.
         */
        static NullSQLiteOpenHelperImpl mInstance = new NullSQLiteOpenHelperImpl(null, null, null, 0);
    }

}
