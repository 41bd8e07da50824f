/*
 * Service that keeps the IM connection alive. It pings on screen-on, on minute ticks while the
 * screen is off (API above 19) and on KEEP_ALIVE starts, and it routes alarm-driven actions to the
 * login, packet, location and message engines. sendPing records lastPingTime, and the tick
 * receiver reads it to space pings more than two minutes apart. It returns START_STICKY and
 * restarts itself in onDestroy.
 */
package com.lorvelix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.lorvelix.connection.ConnectManager;
import com.lorvelix.connection.PacketManager;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.protocol.model.PingReq;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TrackLog;

public class IMService extends Service {

    private LocalBinder binder = new LocalBinder();
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver timeTickReceiver;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set only when a ping is actually queued; 0 means no ping yet, so the first qualifying tick
     * pings at once.
     */
    private long lastPingTime=0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info("IMService", "onReceive");
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Logger.info("IMService", "screen on");
                    sendPing();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Logger.info("IMService", "screen off");
                }
            }
        };
        registerReceiver(screenReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_TIME_TICK);
        // On API 20 and up, the time-tick path pings while the screen is off; on older releases,
        // the read-timeout action reconnects regardless of screen state.
        if (Build.VERSION.SDK_INT > 19) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DisplayUtils.isScreenOn()) {
                        return;
                    }

                    // ping under a wake lock once more than two minutes have passed since the last ping
                    long currentTime = System.currentTimeMillis();
                    // Strictly more than 120000 ms must pass. For example, after a ping at 0 s,
                    // ticks at 50 s and 110 s are skipped and the tick at 170 s pings.
                    if (currentTime - lastPingTime > 120 * 1000) {
                        Logger.info("IMService", "acquireWakeLock before");
                        // The wake lock covers only the sendPing call and is released as soon as
                        // it returns, even when nothing was queued because the user was logged
                        // out.
                        acquireWakeLock();
                        Logger.info("IMService", "acquireWakeLock after");

                        sendPing();

                        releaseWakeLock();
                    }

                }
            };
            registerReceiver(timeTickReceiver, intentFilter2);

        }
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new partial wake lock is created on each call and stored in wakeLock so
        // releaseWakeLock can release it; ON_AFTER_RELEASE is set alongside it.
        wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "QDIMService");
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if ("com.lorvelix.START".equals(action)) {
                    // Reconnects only when no connection thread exists or the thread has stopped,
                    // so repeated START intents, such as those from WatchReceiver, leave a live
                    // connection alone.
                    if (ConnectManager.getInstance().connectionThread == null || !ConnectManager.getInstance().connectionThread.isRunning()) {
                        reconnect();
                    }
                } else if (action.equals("com.lorvelix.KEEP_ALIVE")) {
                    sendPing();
                } else if (action.equals("com.lorvelix.ACTION_RECONNECTION")) {
                    TrackLog.log("ACTION_RECONNECTION");
                    reconnect();
                } else if (action.equals("com.lorvelix.ACTION_ALARM_SEND_TIMEOUT")) {
                    PacketManager.getInstance().checkUnRespTimeouts();
                } else if (action.equals("com.lorvelix.ACTION_LOCATION_TIMER")) {
                    ConnectManager.getInstance().updateLocationUpload();
                    LocationEngine.getInstance().refreshLocation();
                } else if (action.equals("com.lorvelix.ACTION_ALARM_READ_TIMEOUT")) {
                    // With the screen off on newer APIs the timeout is ignored, and liveness is
                    // left to the tick-driven pings.
                    if (DisplayUtils.isScreenOn() || Build.VERSION.SDK_INT <= 19) {
                        TrackLog.log("ACTION_ALARM_READ_TIMEOUT");
                        reconnect();
                    }
                } else if (action.equals("com.lorvelix.ACTION_GER_MSG_TIMEROUT")) {
                    System.out.println("------> Get msg timer out , so get msg single and group.");
                    if (LoginEngine.getInstance().loggedIn) {
                        MessageEngine.getInstance().fetchMessages(ConfigDataDAO.queryClientReadId(), 20);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("WLTest", "IMService onStartCommand exception: " + e);
            e.printStackTrace();
        }
        // Any exception above is logged and swallowed, so this still returns START_STICKY, which
        // asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    /**
     * This is the same autoLogin(false) call the network receiver makes when connectivity changes.
     */
    public void reconnect() {
        LoginEngine.getInstance().autoLogin(false);
    }

    /**
     * Synchronized on the service instance. While logged out it neither queues a ping nor moves
     * lastPingTime, so each minute tick keeps qualifying.
     */
    private synchronized void sendPing() {
        if (LoginEngine.getInstance().loggedIn) {
            lastPingTime = System.currentTimeMillis();
            PacketManager.getInstance().addPacket(new PingReq(), null);
        }
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        try {
            // Restarts the service with no action, so the new onStartCommand does nothing beyond
            // returning START_STICKY.
            Intent watchIntent = new Intent(getApplicationContext(), IMService.class);
            startService(watchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
