/*
 * Starts IMService with the START action on any broadcast it receives; that action reconnects only
 * when no connection thread is running.
 */
package com.lorvelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvelix.service.IMService;

public class WatchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent it = new Intent(context.getApplicationContext(), IMService.class);
        it.setAction("com.lorvelix.START");
        context.startService(it);
    }
}
