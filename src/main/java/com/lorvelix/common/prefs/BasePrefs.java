/*
 * Stores ints, booleans, strings and serialized objects in SharedPreferences, in a file that a
 * subclass names through fileName. Every read and write looks the file up again using the context
 * captured at construction. A subclass whose fileName depends on changing state therefore always
 * uses the file current at call time. Writes use commit, which saves to disk synchronously on the
 * calling thread.
 */
package com.lorvelix.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public abstract class BasePrefs {
    private Context context;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    BasePrefs() {
        context = QDApplication.getAppContext();
    }

    /**
     * Names the preference file for a key; HyConfigPrefs and UserPrefs ignore the key.
     */
    protected abstract String fileName(String key);

    public void putInt(String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Serializes obj with Java object streams and stores the bytes as Base64 text; obj and all it
     * references must be Serializable, otherwise the IOException is printed and nothing is
     * written.
     */
    public void putObject(String key, Object obj) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            editor.putString(key, Base64Util.encode(bos.toByteArray()));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses putObject: a missing or empty value gives null, as do decode and deserialization
     * failures, which are printed rather than thrown.
     */
    public Object getObject(String key, Class<?> clzz) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
            String value = sharedPreferences.getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            byte[] data = Base64Util.decode(value);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            // Passes only when the stored object is an instance of clzz.
            if (obj == null || !clzz.isInstance(obj)) {
                return null;
            }

            return obj;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults: getInt 0, getBoolean false, getString null; reading a key stored as another type
     * makes SharedPreferences throw ClassCastException.
     */
    public int getInt(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, value);
    }

    public String getString(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    /**
     * Removes the key only from the file that fileName(key) returns now.
     */
    public void remove(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName(key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
