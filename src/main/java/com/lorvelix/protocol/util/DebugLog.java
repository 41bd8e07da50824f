/*
 * Thin wrappers over Android Log that write debug and error lines only while the static enabled
 * flag is true and the message is neither null nor empty. The caller's tag is used, not this
 * class's own TAG field.
 */
package com.lorvelix.protocol.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {

    private static String TAG = DebugLog.class.getSimpleName();

    private static boolean enabled = false;

    public static void debug(String TAG, String msg) {

        if (!enabled)
            return;

        if (!TextUtils.isEmpty(msg)) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {

        if (!enabled)
            return;

        if (!TextUtils.isEmpty(msg)) {
            Log.e(TAG, msg);
        }
    }
}
