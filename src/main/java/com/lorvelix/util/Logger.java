/*
 * Static wrappers over android.util.Log with a public enabled switch. When enabled is false, info,
 * verbose, error and logException do nothing. When it is true, info, verbose and error still drop
 * null or empty messages.
 */
package com.lorvelix.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger
{
    /**
     * Default tag for the one-argument info and debug.
     */
    private static String tag = Logger.class.getSimpleName();
    public static boolean enabled = true;

    public static void info(String msg)
    {
        info(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        if(!enabled)
            return;
        if (!TextUtils.isEmpty(msg))
            Log.i(tag, msg);
    }

    /**
     * Logs even when enabled is false, and even for empty messages.
     */
    public static void warn(String tag, String msg)
    {
        Log.w(tag, msg);
    }
    /**
     * Writes at info level, like info.
     */
    public static void verbose(String tag, String msg)
    {
        if(!enabled)
            return;
        if (!TextUtils.isEmpty(msg))
            Log.i(tag, msg);
    }
    public static void error(String tag, String msg)
    {
        if(!enabled)
            return;
        if (!TextUtils.isEmpty(msg))
            Log.e(tag, msg);
    }

    public static final void logException(Exception e)
    {
        if(!enabled || e == null)
            return;
        e.printStackTrace();
    }

    /**
     * Logs at info level under the default tag.
     */
    public static void debug(String msg)
    {
    	info(tag, msg);
    }
}
