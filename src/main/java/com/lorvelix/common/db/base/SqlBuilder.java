/*
 * Builds SQL text and ContentValues from classes whose fields carry EADBField annotations, with
 * the table named by the class's simple name. EATool.getField and getEADBField supply two arrays
 * that each method walks together, so fields[i] is read as the field described by dbFields[i]. A
 * column is named by the annotation's fieldName, or by the Java field name when that is empty.
 * Field values are read by reflection on the given object, and a failed read is logged and treated
 * as null.
 */
package com.lorvelix.common.db.base;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.util.Logger;

import java.lang.reflect.Field;

/**
 * sql语句构造类
 */

public class SqlBuilder {
    private static final String TAG = SqlBuilder.class.getSimpleName();
    private static final String INSERT = "INSERT" + " ";

    /**
     * 构建创建表SQL语句
     *
     * @param clazz
     * @return String
     */
    public static String getCreateTableSql(Class<?> clazz) {
        String tableName = clazz.getSimpleName();
        // The loop below runs over dbFields.length and indexes fields with the same i, so both
        // arrays are expected to line up entry for entry.
        Field[] fields = EATool.getField(clazz);
        EADBField[] dbFields = EATool.getEADBField(fields);
        StringBuilder statement = new StringBuilder();
        for (int i = 0; i < dbFields.length; i++) {
            Field field = fields[i];
            EADBField dbField = dbFields[i];
            EADBField.EADBFieldType fieldType = dbField.type();
            EADBField.EADBFieldMode[] fieldModes = dbField.mode();
            boolean keyTemp = false;
            boolean uniqueTemp = false;
            boolean notNullTemp = false;
            // Each mode only raises its flag, so a repeated mode adds its keyword once.
            for (int j = 0; j < fieldModes.length; j++) {
                EADBField.EADBFieldMode mode = fieldModes[j];
                if (mode == EADBField.EADBFieldMode.Key) keyTemp = true;
                else if (mode == EADBField.EADBFieldMode.Unique) uniqueTemp = true;
                else if (mode == EADBField.EADBFieldMode.NotNull) notNullTemp = true;
            }

            // For example, a field id with type Default and mode Key gives "id INTEGER PRIMARY
            // KEY", and a field name with mode NotNull gives "name NOT NULL".
            String sql = String.format(
                    "%s %s%s%s%s",//列名 数据类型 标识 唯一确定 非空
                    "".equals(dbField.fieldName()) ? field.getName() : dbField.fieldName(), //如果annotation没有设置列名，则使用字段名
                    EADBField.EADBFieldType.Default == fieldType ? "" : fieldType.toString(), //数据类型
                    keyTemp ? " INTEGER PRIMARY KEY" : "", //标识列
                    uniqueTemp ? " UNIQUE" : "", //唯一确定列
                    notNullTemp ? " NOT NULL" : ""//非空列
            );

            // A comma follows every column definition except the last.
            statement.append(sql + (i + 1 == dbFields.length ? "" : ","));
        }

        // IF NOT EXISTS means running this again leaves an existing table and its rows untouched.
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s(%s);", tableName, statement);
        Logger.info(TAG, "create table sql:" + sql);
        return sql;
    }

    /**
     * 构建删除表SQL语句
     *
     * @param clazz
     * @return String
     */
    public static String getDropTableSql(Class<?> clazz) {
        String sql = "DROP" + " " + "TABLE IF EXISTS" + " " + clazz.getSimpleName() + ";";
        Logger.info(TAG, "drop table sql:" + sql);
        return sql;
    }

    public static String getDropTableSql(String table) {
        // The table name goes into the statement exactly as given.
        String sql = "DROP" + " " + "TABLE IF EXISTS" + " " + table + ";";
        Logger.info(TAG, "drop table sql:" + sql);
        return sql;
    }

    /**
     * 从Class中获取列名：SELECT中的FIELD部分
     *
     * @param clazz
     * @return String[]
     */
    public static String[] getColumns(Class<?> clazz) {
        Field[] fields = EATool.getField(clazz);
        EADBField[] dbFields = EATool.getEADBField(fields);
        String[] columns = new String[dbFields.length];
        for (int i = 0; i < dbFields.length; i++) {
            Field field = fields[i];
            EADBField dbField = dbFields[i];
            String column = "".equals(dbField.fieldName()) ? field.getName() : dbField.fieldName();
            columns[i] = column;
        }
        return columns;
    }

    /**
     * 从对象中获取ContentValues键值对（不含主键列）
     *
     * @param t
     * @return ContentValues
     */
    public static ContentValues getContentValuesByObj(Object t) {
        ContentValues contentValues = new ContentValues();
        Field[] fields = EATool.getField(t.getClass());
        EADBField[] dbFields = EATool.getEADBField(fields);
        for (int i = 0; i < dbFields.length; i++) {
            Field field = fields[i];
            EADBField dbField = dbFields[i];

            // The key column is left out, so these values suit an insert where the key is assigned
            // by the database.
            if (EATool.isKeyField(dbField)) {
                continue;
            }
            Object value = null;
            try {
                value = field.get(t);
            } catch (Exception e) {
                Logger.logException(e);
            }
            String name = "".equals(dbField.fieldName()) ? field.getName() : dbField.fieldName();
            // A null value, including a failed read, adds no entry for that column.
            if (value != null) {
                // Booleans are stored as the text "true" or "false", and other values as their
                // toString text, so the int 42 is stored as "42".
                if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                    String bStr = ((Boolean) value).booleanValue() ? "true" : "false";
                    contentValues.put(name, bStr);
                } else {
                    contentValues.put(name, value.toString());
                }
            }
        }
        return contentValues;
    }

    /**
     * 从对象中获取插入语句：INSERT
     *
     * @param obj
     * @return String
     */
    public static String getInsertSql(Object obj, boolean idContain) {
        Field[] fields = EATool.getField(obj.getClass());
        EADBField[] dbFields = EATool.getEADBField(fields);
        StringBuilder fieldSb = new StringBuilder();
        StringBuilder valueSb = new StringBuilder();
        for (int i = 0; i < dbFields.length; i++) {
            Field field = fields[i];
            EADBField dbField = dbFields[i];

            // With idContain false the key column is skipped. With it true, the key's current
            // value is written as well.
            if (!idContain && EATool.isKeyField(dbField)) {
                //不包括ID，插入数据库会自动增长的数值
                continue;
            }
            Object value = null;
            try {
                value = field.get(obj);
            } catch (Exception e) {
                Logger.logException(e);
            }
            String name = "".equals(dbField.fieldName()) ? field.getName() : dbField.fieldName();
            // Unlike getContentValuesByObj, a null value is still written here as null, so every
            // non-skipped column appears.
            valueSb.append(toSqlLiteral(value)).append(",");
            fieldSb.append(name).append(",");
        }
        // Removes the trailing comma. With no columns, both lists stay empty and the statement
        // ends in "()" and "VALUES()".
        if (fieldSb.length() > 0) {
            fieldSb.delete(fieldSb.length() - 1, fieldSb.length());
        }

        if (valueSb.length() > 0) {
            valueSb.delete(valueSb.length() - 1, valueSb.length());
        }
        // INSERT already ends in a space, so a class User with name "bob" and age 3 gives "INSERT
        // INTO User (name,age) VALUES('bob',3);".
        String sql = INSERT + " " + "INTO" + " " + obj.getClass().getSimpleName() + " " + "(" + fieldSb + ")" + " " + "VALUES(" + valueSb + ")";
        sql += ";";
        return sql;
    }

    /**
     * Null and numbers are written unquoted (42 stays 42, null becomes null); anything else,
     * booleans included, is quoted and escaped, so it's becomes 'it''s' and true becomes 'true'.
     */
    private static String toSqlLiteral(Object value) {
        if (value == null || value instanceof Number) {
            return String.valueOf(value);
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }
}
