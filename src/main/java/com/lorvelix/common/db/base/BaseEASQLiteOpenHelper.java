/*
 * Wraps SQLiteOpenHelper with reflection-based entity reads and calls that catch and log errors.
 * Entity queries take the column list from SqlBuilder and the annotated fields from EATool, then
 * query the table named after the class's simple name. Each row goes to parseToEntity, which fills
 * a new instance through EATool.getValue. Most reads and writes log any exception and return null,
 * 0 or a partial list, so callers see failure only in those values; the transaction methods do not
 * catch.
 */
package com.lorvelix.common.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorvelix.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseEASQLiteOpenHelper extends SQLiteOpenHelper {

    public BaseEASQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates no tables, so a subclass must build the schema that the entity queries expect, one
     * table per class simple name.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Runs no migration, so raising the version alone leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the first matching row as an entity, or null when nothing matches, the query fails
     * or the cursor is null; selectArgs fill the ? placeholders in order.
     */
    public <T> T queryTopOne(Class<T> cls, String selection, String[] selectArgs) {
        String[] columns = SqlBuilder.getColumns(cls);
        Field[] fields = EATool.getField(cls);
        Cursor cursor = null;
        T entity = null;
        try {
            cursor = query(cls.getSimpleName(), columns, selection, selectArgs, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                entity = parseToEntity(cls, cursor, fields);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * Passes no selection arguments, order or limit; a null selection returns every row, in no
     * defined order.
     */
    public <T> List<T> queryAll(Class<T> cls, String selection) {
        List<T> list = new ArrayList<T>();
        String[] columns = SqlBuilder.getColumns(cls);
        Field[] fields = EATool.getField(cls);
        Cursor cursor = null;
        try {
            cursor = query(cls.getSimpleName(), columns, selection, null, null, null, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop never
                // runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(parseToEntity(cls, cursor, fields));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * orderBy is an ORDER BY clause without the keywords, and limit a LIMIT clause such as "20,10"
     * (skip 20, take 10); an exception mid-loop returns the rows collected so far.
     */
    public <T> List<T> queryAll(Class<T> cls, String selection, String[] selectArgs,
            String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        String[] columns = SqlBuilder.getColumns(cls);
        Field[] fields = EATool.getField(cls);
        Cursor cursor = null;
        try {
            cursor = query(cls.getSimpleName(), columns, selection, selectArgs, null, null,
                    orderBy, limit);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(parseToEntity(cls, cursor, fields));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds the entity with its no-argument constructor, then gives each cursor column to the
     * first field of the same name; columns with no field are skipped. The first failure stops the
     * mapping and is logged, returning the partly filled instance, or null if construction failed.
     * A null from getValue for an unhandled type makes Field.set throw on a primitive field.
     */
    public static <T> T parseToEntity(Class<T> cls, Cursor cursor, Field[] fields) {
        T entity = null;
        try {
            entity = cls.newInstance();
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                for (int j = 0; j < fields.length; j++) {
                    // the "_id" column is mapped onto a field named "rowid"
                    if ("_id".equals(columnName)
                            && "rowid".equals(fields[j].getName())) {
                        fields[j]
                                .set(entity,
                                        EATool.getValue(cursor, fields[j],
                                        columnName));
                        break;
                    }
                    if (columnName.equals(fields[j].getName())) {
                        fields[j].set(entity,
                                EATool.getValue(cursor, fields[j], columnName));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return entity;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Returns null instead of throwing when getting the database or running the query fails, so
     * every caller must null-check.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return super.getReadableDatabase().query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Returns rows changed, or 0 on exception, which looks the same as a where clause that matched
     * nothing.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return super.getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * SQLiteDatabase.replace deletes any row that conflicts on a unique key and inserts the new
     * one; the result is the row id, -1 on its own error, or 0 on a caught exception.
     */
    public long replace(String table, ContentValues values) {
        try {
            return super.getWritableDatabase().replace(table, null, values);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * A null whereClause deletes every row; 0 means either nothing matched or an exception was
     * logged.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return super.getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * Runs the INSERT that SqlBuilder builds through execSQL, so failures are only logged and no
     * row id comes back; saveBindId returns the id.
     */
    public void insert(Object obj) {
        execSQL(SqlBuilder.getInsertSql(obj, false));
    }

    /**
     * Call in order: beginTransaction, the writes, setTransactionSuccessful, then endTransaction
     * in a finally block; without setTransactionSuccessful, endTransaction rolls the writes back.
     */
    public void beginTransaction() {
        super.getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        super.getWritableDatabase().endTransaction();
    }

    public void setTransactionSuccessful() {
        super.getWritableDatabase().setTransactionSuccessful();
    }

    /**
     * Inserts into the table named after the object's simple class name and returns the new row
     * id, -1 if SQLite rejects it, or 0 on exception.
     */
    public long saveBindId(Object obj) {
        ContentValues cv = SqlBuilder.getContentValuesByObj(obj);
        return insert(obj.getClass().getSimpleName(), null, cv);
    }

    public long insert(String table, String nullColumnHack, ContentValues contentvalues) {
        try {
            return super.getWritableDatabase().insert(table, nullColumnHack, contentvalues);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * The caller must close the returned cursor; null means the query failed.
     */
    public Cursor rawQuery(String sql, String[] arg) {
        try {
            return super.getReadableDatabase().rawQuery(sql, arg);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Appends " where " plus the clause only when it is non-empty: table T, clause "age > ?" and
     * args {"18"} run select Count(*) from T where age > ?. Returns 0 on failure.
     */
    public int queryCount(String tableName, String whereClause, String[] whereArgs) {
        int count = 0;
        StringBuilder sql = new StringBuilder("select Count(*) from " + tableName);
        if (!TextUtils.isEmpty(whereClause)) {
            sql.append(" where " + whereClause);
        }
        Cursor cursor = null;
        try {
            cursor = super.getReadableDatabase().rawQuery(sql.toString(), whereArgs);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public void execSQL(String sql) {
        try {
            super.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the database when the collector finalizes this helper; the timing depends on the
     * collector.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Reads the table's CREATE statement from sqlite_master, keeps the text between the first "("
     * and the first ")", and splits it on commas. Each trimmed piece's first word is compared with
     * columnName, ignoring case. For "CREATE TABLE U (jid TEXT, Age INTEGER)" and "age", "Age"
     * matches. A missing table or an exception gives false. Taking db as a parameter lets it run
     * on the database handed to onCreate or onUpgrade.
     */
    protected boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select sql from sqlite_master where name = ?", new String[]{tableName});
            if (null != cursor && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                String sql = cursor.getString(0);
                if (!TextUtils.isEmpty(sql) && sql.contains("(") && sql.contains(")")) {
                    sql = sql.substring(sql.indexOf("(") + 1, sql.indexOf(")"));
                    String[] columns = sql.split(",");
                    if (columns != null) {
                        for (int i = 0; i < columns.length; i++) {
                            String columnLine = columns[i].trim();
                            if (columnLine.contains(" ") && columnName.equalsIgnoreCase(columnLine.substring(0, columnLine.indexOf(" ")))) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("WLTest", "checkColumnExists..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Logger.info("WLTest", "table " + tableName
                + " column " + columnName + " " + result);
        return result;
    }

    /**
     * synchronized so concurrent closeDB calls do not overlap in close().
     */
    public synchronized void closeDB() {
        this.close();
    }
}
