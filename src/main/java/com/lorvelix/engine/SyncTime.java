/*
 * Tracks server time as an offset from the local clock. Until setServerTime runs, getServerTime
 * returns local time.
 */
package com.lorvelix.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvelix.util.Logger;

public class SyncTime extends BroadcastReceiver {

    private static long timeOffset;


    public static long getServerTime() {
        return timeOffset + System.currentTimeMillis();
    }

    public static void setServerTime(long serverTime) {
        // The server time arrives in seconds. For example, 1000 s against a local 999500 ms stores
        // an offset of 500.
        timeOffset = serverTime * 1000 - System.currentTimeMillis();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("onReceive");
    }
}
