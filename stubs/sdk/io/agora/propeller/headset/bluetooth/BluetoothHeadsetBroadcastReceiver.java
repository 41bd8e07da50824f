// Replacement for the voice-call glue's BluetoothHeadsetBroadcastReceiver (outside code no
// registry serves): turns the framework's Bluetooth headset connection broadcast
// (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) into a HeadsetPlugManager notification of
// kind BLUETOOTH; the audio-state broadcasts it also receives change nothing.
package io.agora.propeller.headset.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.agora.propeller.headset.HeadsetPlugManager;

public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                HeadsetPlugManager.getInstance().notifyHeadsetPlugged(true, HeadsetPlugManager.BLUETOOTH);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                HeadsetPlugManager.getInstance().notifyHeadsetPlugged(false, HeadsetPlugManager.BLUETOOTH);
            }
        }
    }
}
