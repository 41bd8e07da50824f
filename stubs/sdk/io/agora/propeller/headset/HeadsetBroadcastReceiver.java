// Replacement for the voice-call glue's HeadsetBroadcastReceiver (outside code no registry
// serves): turns the framework's wired-headset broadcast (AudioManager.ACTION_HEADSET_PLUG,
// extra "state": 1 plugged, 0 unplugged) into a HeadsetPlugManager notification.
package io.agora.propeller.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            int state = intent.getIntExtra("state", -1);
            if (state == 0 || state == 1) {
                HeadsetPlugManager.getInstance().notifyHeadsetPlugged(state == 1);
            }
        }
    }
}
