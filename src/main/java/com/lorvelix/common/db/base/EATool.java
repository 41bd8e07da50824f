/*
 * Reflection helpers for entity mapping. They select public fields marked with EADBField, read
 * each field's annotation and key mode, and convert a cursor column to a field's Java type.
 * BaseEASQLiteOpenHelper uses getField and getValue to fill entities row by row.
 */
package com.lorvelix.common.db.base;

import android.database.Cursor;

import com.lorvelix.common.db.annotate.EADBField;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EATool {

    /**
     * getFields covers only public fields, inherited ones included, in an order the language does
     * not fix.
     */
    public static Field[] getField(Class<?> cls, Class<? extends Annotation> cls1) {
        Field[] fs = cls.getFields();
        List<Field> rltListField = new ArrayList<Field>();
        for (Field f : fs) {
            if (f.isAnnotationPresent(cls1)) {
                rltListField.add(f);
            }
        }
        return rltListField.toArray(new Field[0]);
    }

    public static Field[] getField(Class<?> cls) {
        return getField(cls, EADBField.class);
    }

    /**
     * Returns an array parallel to fs: entry i holds fs[i]'s EADBField, or null when that field
     * lacks it.
     */
    public static EADBField[] getEADBField(Field[] fs) {
        return new Object() {
            public EADBField[] getAnn(Field[] fs) {
                EADBField[] rlt = new EADBField[fs.length];
                for (int i = 0; i < fs.length; i++) {
                    rlt[i] = fs[i].getAnnotation(EADBField.class);
                }
                return rlt;
            }
        }.getAnn(fs);
    }

    /**
     * True when any entry of the mode array is Key; an empty array gives false.
     */
    public static boolean isKeyField(EADBField edf) {
        boolean rlt = false;
        EADBField.EADBFieldMode[] modes = edf.mode();
        for (int i = 0; i < modes.length; i++) {
            if (EADBField.EADBFieldMode.Key.equals(modes[i])) {
                rlt = true;
                break;
            }
        }
        return rlt;
    }

    /**
     * Chooses the cursor getter by the field's declared type, boxed or primitive; a type with no
     * branch, such as char, returns null.
     */
    public static Object getValue(Cursor cursor, Field field, String columnName) {
        if (Integer.class.equals(field.getType()) || int.class.equals(field.getType())) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        } else if (Long.class.equals(field.getType()) || long.class.equals(field.getType())) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
        } else if (Double.class.equals(field.getType()) || double.class.equals(field.getType())) {
            return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
        } else if (Float.class.equals(field.getType()) || float.class.equals(field.getType())) {
            return cursor.getFloat(cursor.getColumnIndexOrThrow(columnName));
        } else if (String.class.equals(field.getType())) {
            return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        } else if (Short.class.equals(field.getType()) || short.class.equals(field.getType())) {
            return cursor.getShort(cursor.getColumnIndexOrThrow(columnName));
        } else if (Boolean.class.equals(field.getType()) || boolean.class.equals(field.getType())) {
            // Booleans are stored as text: only the exact string "true" maps to true, so "1",
            // "TRUE" or a null column give false.
            String bl = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            return Boolean.valueOf("true".equals(bl));
        } else if (Byte.class.equals(field.getType()) || byte.class.equals(field.getType())) {
            // Read as int and narrowed, so a stored 300 becomes 44.
            return (byte) cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        } else if (byte[].class.equals(field.getType())) {
            return cursor.getBlob(cursor.getColumnIndexOrThrow(columnName));
        }
        return null;
    }
}
