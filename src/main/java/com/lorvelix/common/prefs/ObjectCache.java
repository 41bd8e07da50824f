/*
 * Caches objects as Gson JSON in a SharedPreferences file for the current UserSession user, keyed
 * by class name unless a key is given. With no current user, reads return null and writes and
 * removals do nothing. For jid "u" and class com.a.B the value is in file "cacheu" under key
 * "ucom.a.B". Writes use apply, so they reach disk asynchronously.
 */
package com.lorvelix.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.session.UserSession;
import com.google.gson.Gson;

public class ObjectCache {
    private static String prefix = "cache";

    private static class InstanceHolder {
        static ObjectCache instance = new ObjectCache();
    }

    public static ObjectCache getInstance() {
        return InstanceHolder.instance;
    }

    public <T> T get(Class<T> clazz) {
        return get(clazz.getName(), clazz);
    }

    public void put(Object obj) {
        put(obj.getClass().getName(), obj);
    }

    public <T> T get(String key, Class<T> clazz) {
        T obj = null;
        if (UserSession.getCurrentUser() != null) {
            String value = this.readRaw(UserSession.getCurrentUser().jid, key);
            // A missing or empty value skips parsing and returns null; otherwise Gson rebuilds the
            // object as clazz.
            if (!TextUtils.isEmpty(value)) {
                obj = new Gson().fromJson(value, clazz);
            }
        }
        return obj;
    }

    public void put(String key, Object obj) {
        // A null object is ignored and does not clear the stored value; remove does that.
        if (obj == null) {
            return;
        }
        Gson gson = new Gson();
        if (UserSession.getCurrentUser() != null)
            this.writeRaw(UserSession.getCurrentUser().jid, key, gson.toJson(obj));
    }

    public void remove(Class<?> clazz) {
        if (UserSession.getCurrentUser() != null)
            this.removeRaw(UserSession.getCurrentUser().jid, clazz.getName());
    }

    private String readRaw(String jid, String key) {
        String temp = prefix + jid;
        SharedPreferences preferences = QDApplication.getAppContext().getSharedPreferences(temp, Context.MODE_PRIVATE);
        return preferences.getString(jid + key, "");
    }

    /**
     * Public and given the jid directly, so it can clear an entry for a user who is not current.
     */
    public void removeRaw(String jid, String key) {
        String temp = prefix + jid;
        SharedPreferences preferences = QDApplication.getAppContext().getSharedPreferences(temp, Context.MODE_PRIVATE);
        preferences.edit().remove(jid + key).apply();
    }

    private void writeRaw(String jid, String key, String value) {
        String temp = prefix + jid;
        SharedPreferences preferences = QDApplication.getAppContext().getSharedPreferences(temp, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(jid + key, value).apply();
    }
}
