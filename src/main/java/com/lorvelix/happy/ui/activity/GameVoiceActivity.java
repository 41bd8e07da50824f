/*
 * Joins and leaves a voice channel, mutes the mic and routes audio between earpiece and speaker
 * for a game activity, using a lazily started WorkerThread that owns the RtcEngine. onCreate
 * registers this class for engine events, registers wired and Bluetooth headset receivers and
 * schedules a permission check; engine callbacks are posted to the UI thread, and headset changes
 * re-route the speaker after a delay. All engine access goes through getOrCreateWorker, so the
 * first getter call starts the worker and blocks until it is ready. onDestroy leaves the channel
 * and tears everything down unless the subclass asks to keep it alive.
 */
package com.lorvelix.happy.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lorvelix.util.Logger;

import io.agora.openacall.model.AGEventHandler;
import io.agora.openacall.model.EngineConfig;
import io.agora.openacall.model.MyEngineEventHandler;
import io.agora.openacall.model.WorkerThread;
import io.agora.propeller.headset.HeadsetBroadcastReceiver;
import io.agora.propeller.headset.HeadsetPlugManager;
import io.agora.propeller.headset.IHeadsetPlugListener;
import io.agora.propeller.headset.bluetooth.BluetoothHeadsetBroadcastReceiver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Subclasses supply keepAliveOnDestroy and drive voice through handleVoiceAction; engine and
 * headset events arrive through the two implemented interfaces.
 */
public abstract class GameVoiceActivity extends Cocos2dxActivity implements AGEventHandler, IHeadsetPlugListener {

    private final static Logger logger = new Logger();

    private HeadsetBroadcastReceiver headsetReceiver;
    private BluetoothHeadsetBroadcastReceiver bluetoothHeadsetReceiver;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothProfile headsetProfile;
    private WorkerThread workerThread;

    private boolean eventRegistered;

    /**
     * Desired local state, reapplied after each channel join; volatile because the delayed routing
     * thread and engine callbacks read them off the UI thread.
     */
    private volatile boolean micMuted = true;
    /**
     * true means the earpiece is used, so the engine's speakerphone flag is always set to its
     * negation.
     */
    private volatile boolean speakerOff = true;
    /**
     * While true, the speaker toggle button does nothing.
     */
    private volatile boolean headsetPlugged = false;

    /**
     * Inverse of the subclass hook, so a subclass returning false from keepAliveOnDestroy gets
     * full release in onDestroy.
     */
    private boolean shouldReleaseVoice() {
        return !keepAliveOnDestroy();
    }

    // After a short delay, turns the speakerphone off while a headset is connected and on otherwise
    private void updateSpeakerRoute(final boolean headsetConnect) {
        // The one-second sleep runs on its own thread so the caller, often a broadcast or profile
        // callback, is not blocked; the finishing check avoids touching the engine once the
        // activity is going away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isFinishing()) {
                    return;
                }
                getRtcEngine2().setEnableSpeakerphone(!headsetConnect);
            }
        }).start();
    }

    /**
     * Only bound when a Bluetooth headset was already connected at registration; on connection it
     * keeps the proxy for later closing and routes audio away from the speaker.
     */
    private BluetoothProfile.ServiceListener bluetoothServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, final BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                logger.debug("onServiceConnected " + profile + " " + proxy);
                headsetProfile = proxy;

                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                // A null or empty device list counts as no headset, so the speakerphone is turned
                // back on.
                boolean connected = devices != null && devices.size() > 0;
                updateSpeakerRoute(connected);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            logger.debug("onServiceDisconnected " + profile);
            headsetProfile = null;
        }
    };

    /**
     * Synchronized and lazy: a second call finds the thread set and returns at once, so the engine
     * is created once per start/stop cycle.
     */
    public synchronized void startWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(getApplicationContext());
            workerThread.start();

            workerThread.waitForReady();// blocks until the engine is available
        }
    }

    /**
     * Every engine getter below goes through here, so calling any of them after stopWorkerThread
     * starts a fresh worker.
     */
    public synchronized WorkerThread getOrCreateWorker() {
        startWorkerThread();

        return workerThread;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVoiceEngine();
    }

    /**
     * Guarded by eventRegistered so repeated calls do not register the handler or receivers twice;
     * releaseVoiceEngine clears the flag.
     */
    protected void initVoiceEngine() {
        if (!eventRegistered) {
            // getEventHandler creates the worker, so the engine is started here in onCreate,
            // before any permission has been checked.
            getEventHandler().addEventHandler(this);
            registerHeadsetReceivers();
            schedulePermissionCheck();
            eventRegistered = true;
        }
    }

    /**
     * Joins with the uid already held in the engine config.
     */
    protected void joinChannel2(String channelName) {
        logger.info("joinChannel >>"+channelName);
        getWorkerThread().joinChannel(channelName, getEngineConfig2().mUid);
    }

    /**
     * Maps string commands to engine calls; unknown actions and a join with an empty channel name
     * are ignored.
     */
    protected void handleVoiceAction(String action,String channel){
        logger.info("GameVoiceActivity","handleVoicAction:" + action);
        switch (action){
            case "join_channel":
                if(!TextUtils.isEmpty(channel)){
                    joinChannel2(channel);
                }
                break;
            case "leave_channel":
                leaveChannel2();
                break;
            case "open_mic":
                // setMicMuted takes "mic on", so true here unmutes the local stream and false
                // below mutes it.
                setMicMuted(true);
                break;
            case "close_mic":
                setMicMuted(false);
                break;
            case "enable_audio":
                setAudioEnabled(true);
                break;
            case "disable_audio":
                setAudioEnabled(false);
                break;
            default:
                break;
        }
    }

    private void schedulePermissionCheck() {
        // Posted on the main looper, 500 ms after onCreate, and skipped if the activity is already
        // finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                requestPermissions();
            }
        },500);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    // The storage permission is only asked for once recording is granted
    private boolean requestPermissions() {
        return ensurePermission(Manifest.permission.RECORD_AUDIO, 2)
                && ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    @Override
    protected void onDestroy() {
        // The channel is left before the release because stopWorkerThread nulls the worker, and a
        // later getWorkerThread call would start a new one.
        if (shouldReleaseVoice()) {
            leaveChannel2();
            releaseVoiceEngine();
        }

        super.onDestroy();
    }

    /**
     * Unregisters receivers and the event handler once, then stops the worker; the worker is
     * stopped even if registration never happened.
     */
    protected void releaseVoiceEngine() {
        if (eventRegistered) {
            unregisterHeadsetReceivers();
            getEventHandler().removeEventHandler(this);
            eventRegistered = false;
        }
        stopWorkerThread();
    }

    /**
     * exit then join waits for the worker to end before RtcEngine.destroy, so the engine is not
     * destroyed while the thread still uses it; an interrupted join is only logged.
     */
    private synchronized void stopWorkerThread() {
        if (workerThread != null) {
            workerThread.exit();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            workerThread = null;
            RtcEngine.destroy();
        }
    }

    // Message logging is disabled
    private void logMessage(String msg) {
    }

    /**
     * Wired plug events reach this class through HeadsetPlugManager and the plug receiver;
     * Bluetooth connection, audio and SCO changes go to the second receiver.
     */
    private void registerHeadsetReceivers() {
        HeadsetPlugManager.getInstance().registerHeadsetPlugListener(this);
        headsetReceiver = new HeadsetBroadcastReceiver();
        registerReceiver(headsetReceiver,new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        bluetoothHeadsetReceiver = new BluetoothHeadsetBroadcastReceiver();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The profile proxy is requested only when a Bluetooth headset is connected right now, so
        // its service listener is what sets the initial route for that case.
        if (bluetoothAdapter != null && bluetoothAdapter.STATE_CONNECTED ==
                bluetoothAdapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET))
        {
            bluetoothAdapter.getProfileProxy(getBaseContext(), bluetoothServiceListener,
                    android.bluetooth.BluetoothProfile.HEADSET);
            bluetoothAdapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET);
        }
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(bluetoothHeadsetReceiver, filter);
        // Hardware volume keys then adjust the voice-call stream used by the engine.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Mirrors registerHeadsetReceivers; each field is nulled after release so a second call does
     * not unregister twice.
     */
    private void unregisterHeadsetReceivers() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, headsetProfile);
            headsetProfile = null;
            bluetoothAdapter = null;
        }
        if (bluetoothHeadsetReceiver != null) {
            unregisterReceiver(bluetoothHeadsetReceiver);
            bluetoothHeadsetReceiver = null;
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }

        HeadsetPlugManager.getInstance().unregisterHeadsetPlugListener(this);
    }

    /**
     * Ignored while a headset is plugged, since routing then follows the headset; otherwise each
     * tap flips between earpiece and speaker and relabels the button.
     */
    public void onSwitchSpeakerClicked(View view) {
        Logger.debug("onSwitchSpeakerClicked " + view + " " + micMuted + " " + headsetPlugged);
        if (headsetPlugged) {
            return;
        }
        // Starting from speakerOff true, the first tap enables the speakerphone and shows the
        // speaker label.
        speakerOff = !speakerOff;

        getRtcEngine2().setEnableSpeakerphone(!speakerOff);

        Button bt = (Button) view;
        if (speakerOff) {
            bt.setText("听筒");
        } else {
            bt.setText("扬声器");
        }
    }

    private void leaveChannel2() {
        logger.info("doLeaveChannel >>"+getEngineConfig2().mChannel);
        getWorkerThread().leaveChannel(getEngineConfig2().mChannel);
    }

    /**
     * on is "mic enabled": on=false stores micMuted=true and mutes the local stream; the stored
     * value is reapplied in onJoinChannelSuccess.
     */
    public  void setMicMuted(boolean on){
        logger.debug("setMic >>> "+on);
        boolean mute = !on;
        this.micMuted = mute;
        int state = getRtcEngine2().muteLocalAudioStream(mute);
        logger.info("setMic:" + on+":result >> " + state);
    }

    public void setAudioEnabled(boolean on){
        logger.debug("setAudio >>> "+on);
        // Returns the engine's status code from enableAudio or disableAudio, logged only.
        int state = on?getRtcEngine2().enableAudio():getRtcEngine2().disableAudio();
        logger.info("setAudio:" + on+":result >> " + state);
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        // Masks the signed int uid to an unsigned value for logging, e.g. uid -1 becomes
        // 4294967295.
        long v = 0xffffffffL & uid;
        String msg = "onJoinChannelSuccess " + channel + " " + v + " " + elapsed;
        Logger.debug(msg);
        logMessage(msg);

        // Runs on the UI thread after the join and reapplies the stored mute and speaker choices,
        // so settings made before joining take effect.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                getRtcEngine2().muteLocalAudioStream(micMuted);
                getWorkerThread().getRtcEngine().setEnableSpeakerphone(!speakerOff);
            }
        });
    }


    @Override
    public void onUserOffline(int uid, int reason) {
        long l = 0xffffffffL & uid;
        String msg = "onUserOffline " + l + " " + reason;
        Logger.debug(msg);
        logMessage(msg);
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        // Engine callbacks come in off the UI thread; this hands them to onEngineEvent on the UI
        // thread unless the activity is finishing.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                onEngineEvent(type, data);
            }
        });
    }

    /**
     * Casts data by event number: 7 is uid and muted flag, 8 a volume array, 9 a warning code and
     * text, 10 uid, quality and two shorts, 13 a connection state.
     */
    private void onEngineEvent(int evt, Object... data) {
        switch (evt) {
            case 7: {// remote user audio muted or unmuted
                logMessage("mute: " + (0xFFFFFFFFL & (int) data[0]) + " " + (boolean) data[1]);
            }
            break;
            case 8: {// audio volume indication
                IRtcEngineEventHandler.AudioVolumeInfo volumeInfo[] = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (volumeInfo.length == 1 && volumeInfo[0].uid == 0) {
                    // local guy, ignore it
                    break;
                }
                StringBuilder volumeCache = new StringBuilder();
                // Entries with uid 0 are the local user and are skipped; only remote volumes are
                // collected, one line each.
                for (IRtcEngineEventHandler.AudioVolumeInfo each : volumeInfo) {
                    int uid = each.uid;
                    if (uid != 0) {
                        int volume = each.volume;
                        volumeCache.append("volume: ")
                                .append(0xFFFFFFFFL & uid)
                                .append(" ")
                                .append(volume)
                                .append("\n");
                    }
                }
                if (volumeCache.length() > 0) {
                    // Drops the trailing newline after the last entry.
                    String msg = volumeCache.substring(0, volumeCache.length() - "\n".length());
                    logMessage(msg);
                }
            }
            break;
            case 9: {
                int warn = (int) data[0];
                String reason = (String) data[1];

                logMessage(Integer.toString(warn) + ' ' + reason);
            }
            break;
            case 10: {// network quality
                logMessage("quality: " + (0xFFFFFFFFL & (int) data[0]) + " "
                        + (int) data[1] + " " + (short) data[2] + " " + (short) data[3]);
            }
            break;
            case 13: {// state 3: the network connection is gone
                if((int)data[0] == 3) {
                    showToast(getString(com.lorvelix.happy.R.string.msg_no_network_connection));
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void notifyHeadsetPlugged(final boolean plugged,Object... data) {
        logger.debug("notifyHeadsetPlugged " + plugged + " " + data);

        if(null != data && data.length > 0){
            if((int)data[0]==2){

            }
        }

        updateSpeakerRoute(plugged);
        headsetPlugged = plugged;
    }

    public final void showToast(String text) {
    }

    // Request code 2 is for recording, 4 for storage
    public boolean ensurePermission(String permission, int requestCode) {
        logger.debug("checkSelfPermission " + permission + " " + requestCode);
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            granted = false;
        }
        // A granted record permission also makes sure the worker is running.
        if (Manifest.permission.RECORD_AUDIO.equals(permission)&&granted) {
            startWorkerThread();
        }
        return granted;
    }

    /**
     * Each getter goes through getOrCreateWorker, so it may block on first use while the worker
     * starts.
     */
    protected RtcEngine getRtcEngine2() {
        return getOrCreateWorker().getRtcEngine();
    }

    protected final WorkerThread getWorkerThread() {
        return getOrCreateWorker();
    }

    protected final EngineConfig getEngineConfig2() {
        return getOrCreateWorker().getEngineConfig();
    }

    protected final MyEngineEventHandler getEventHandler() {
        return getOrCreateWorker().eventHandler();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        logger.debug("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " "
                + Arrays.toString(grantResults));

        // Denying either permission finishes the activity; granting recording goes on to ask for
        // storage.
        switch (requestCode) {
            case 2: {
                // An empty result array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    startWorkerThread();
                }
                break;
            }
            case 4: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            }
        }
    }

    // When true, the voice channel is kept when the activity is destroyed
    protected abstract boolean keepAliveOnDestroy();
}
