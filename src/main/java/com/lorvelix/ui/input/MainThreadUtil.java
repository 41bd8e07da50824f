/*
 * Runs or cancels runnables on the main thread through a single Handler that is bound to the main
 * Looper when the class loads.
 */
package com.lorvelix.ui.input;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtil {

    private static Object lock = new Object();

    private static Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns false when no handler exists or when Handler.post rejects the runnable, for example
     * because the Looper is quitting.
     */
    public final static boolean post(Runnable runnable) {
        if (mainHandler == null) {
            return false;
        }
        return mainHandler.post(runnable);
    }

    public final static boolean postDelayed(Runnable runnable, long delayMillis) {
        if (mainHandler == null) {
            return false;
        }
        return mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(r);
        }
    }
}
