/*
 * Drives the timers around the socket connection. On connect it resets the reconnect backoff and
 * arms the keep-alive, the packet reply-timeout check and the location upload loop; on disconnect
 * it cancels them. Most timers are alarms named by action strings through AlarmUtil, while the
 * location loop posts delayed runnables on the main thread. It also holds the current
 * ConnectionThread, which PacketManager reads to wake the writer.
 */
package com.lorvelix.connection;

import android.content.Context;
import android.content.Intent;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.service.IMService;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.util.AlarmUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.util.TrackLog;
import com.lorvelix.util.timer.DelayedTask;

/**
 * Schedules reconnection, keep-alive, read timeout and location upload timers for the IM connection.
 */

public class ConnectManager {
    private static ConnectManager instance;
    /**
     * ConnectionThread's constructor sets this to the newest connection; PacketManager reads it to
     * wake that connection's writer.
     */
    public ConnectionThread connectionThread;
    /**
     * 0 means the normal ten-minute location interval is in effect, and 1 means the slow two-hour
     * one.
     */
    private int locationState = 0;
    /**
     * Last reconnect delay in milliseconds; 0 means no failed attempt since the last reset.
     */
    private int reconnectDelay = 0;
    private DelayedTask keepAliveTimer;
    private boolean msgTimerEnabled = false;
    /**
     * Incremented for each scheduled location task; a posted task whose id no longer matches has
     * been replaced and does nothing.
     */
    private volatile int locationTaskId = 0;
    private Context context;

    private ConnectManager() {
        context = QDApplication.getAppContext();
    }

    public static ConnectManager getInstance() {
        Logger.verbose("IMConnectManager", "getInstance--start");
        synchronized (ConnectManager.class) {
            if (instance == null) {
                instance = new ConnectManager();
            }
            Logger.verbose("IMConnectManager", "getInstance--end---" + (instance == null ? "null" : "not null"));
            return instance;
        }
    }


    /**
     * Steps the delay through 10 s, 60 s and 5 min, then stays at 10 min. For example, four calls
     * after a reset give 10000, 60000, 300000 and 600000, and every later call gives 600000. With
     * no current user nothing is scheduled and the delay stays unchanged.
     */
    public void reconnectWithBackoff() {
        if (UserSession.getCurrentUser() == null) {
            TrackLog.log("cur user is null.");
            return;
        }

        switch (reconnectDelay) {
            case 0:
                reconnectDelay = 10000;
                break;
            case 10000:
                reconnectDelay = 60000;
                break;
            case 60000:
                reconnectDelay = 5 * 60000;  // 5min
                break;
            default:
                reconnectDelay = 10 * 60000;  // 10min
                break;
        }
        Logger.info("IMConnectManager", "IMService scheduleReconnect reconnectionTimeGap: " + reconnectDelay);
        scheduleReconnect(reconnectDelay);
    }

    /**
     * Resetting the delay also removes any reconnect alarm still pending from an earlier failure.
     */
    public void onConnected() {
        ConnectManager.getInstance().resetReconnectDelay();
        ConnectManager.getInstance().startKeepAlive();
        PacketManager.getInstance().startTimeoutTimer();
        ConnectManager.getInstance().enableMsgTimer();
    }

    /**
     * The location loop is stopped only by clearing its flag; tasks already posted stay queued but
     * return without acting.
     */
    public void onDisconnected() {
        ConnectManager.getInstance().stopKeepAlive();
        PacketManager.getInstance().stopTimeoutTimer();
        ConnectManager.getInstance().disableMsgTimer();
        ConnectManager.getInstance().cancelReadTimeout();
        AlarmUtil.removeAlarm("com.lorvelix.ACTION_GER_MSG_TIMEROUT");
    }

    /**
     * delay is in milliseconds, and the alarm time is wall-clock time from
     * System.currentTimeMillis.
     */
    public void scheduleReconnect(int delay) {
        long start = System.currentTimeMillis();
        long triggerTime = start + delay;
        TrackLog.log("reconnect at " + delay / 1000 + " seconds delay.");
        AlarmUtil.setAlarm("com.lorvelix.ACTION_RECONNECTION", triggerTime);
    }


    /**
     * Arms one read-timeout alarm five minutes ahead; cancelReadTimeout removes it.
     */
    public void scheduleReadTimeout() {
        long triggerTime = System.currentTimeMillis() + 5 * 60 * 1000; //5分钟
        AlarmUtil.setAlarm("com.lorvelix.ACTION_ALARM_READ_TIMEOUT", triggerTime);
        Logger.info("IMConnectManager", "Read timeout at " + TimeUtil.formatDateTime(triggerTime));
    }

    /**
     * Each call arms a single keep-alive one minute ahead. ConnectionThread's writer calls this
     * again each time it finds the send queue empty while logged in.
     */
    public void startKeepAlive() {
        if (isAlarmSupported()) {
            long triggerTime = System.currentTimeMillis() + 60000L; //一分钟
            AlarmUtil.setAlarm("com.lorvelix.KEEP_ALIVE", triggerTime);
        } else {
            // Non-alarm branch: a DelayedTask given 60000 ms, whose onTrigger starts IMService
            // with the keep-alive action.
            keepAliveTimer = new DelayedTask("keep_alive_timer", 60000) {

                @Override
                protected void onTrigger() {
                    Intent intent = new Intent();
                    intent.setClass(context, IMService.class);
                    intent.setAction("com.lorvelix.KEEP_ALIVE");
                    context.startService(intent);
                }
            };
        }
    }

    public void stopKeepAlive() {
        if (isAlarmSupported()) {
            AlarmUtil.cancelAlarm("com.lorvelix.KEEP_ALIVE");
        } else {
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
            }
        }
    }

    public void cancelReadTimeout() {
        AlarmUtil.removeAlarm("com.lorvelix.ACTION_ALARM_READ_TIMEOUT");
    }

    /**
     * Removing before setting leaves a single message-timeout alarm, fifteen minutes from now.
     */
    public void startMsgTimer() {
        long triggerTime = System.currentTimeMillis() + 15 * 60 * 1000; //15分钟
        AlarmUtil.removeAlarm("com.lorvelix.ACTION_GER_MSG_TIMEROUT");
        AlarmUtil.setAlarm("com.lorvelix.ACTION_GER_MSG_TIMEROUT", triggerTime);
        Logger.info("IMConnectManager", "get msg timer to " + TimeUtil.formatDateTime(triggerTime));
    }

    public void resetReconnectDelay() {
        reconnectDelay = 0;
        AlarmUtil.removeAlarm("com.lorvelix.ACTION_RECONNECTION");
    }

    /**
     * Changes the location interval only when the mode changes: screen on with the app in front
     * means every 10 minutes, and anything else means every 2 hours. A repeat call in the same
     * mode schedules nothing.
     */
    public void updateLocationUpload() {
        if (DisplayUtils.isScreenOn() && DisplayUtils.isAppForeground()) {
            //normal
            if (locationState != 0) {
                Logger.info("IMConnectManager", "location upload normal: 600000");
                scheduleLocationUpdate(600000L);
                locationState = 0;
            }
        } else {
            //slow
            if (locationState != 1) {
                Logger.info("IMConnectManager", "location upload slow: 7200000");
                locationState = 1;
                scheduleLocationUpdate(7200000L);
            }
        }
    }

    /**
     * Each call takes a new id, so only the most recently scheduled task stays live; older ones
     * still fire but return at once.
     */
    private void scheduleLocationUpdate(long delay) {
        final int taskId = ++locationTaskId;
        MainThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops when the timer has been disabled or a newer schedule has replaced this
                // task.
                if (!msgTimerEnabled || taskId != locationTaskId) return;
                // If the mode changed, this schedules a new task and bumps the id, so the check
                // below skips rescheduling and only one chain goes on.
                updateLocationUpload();
                if (taskId == locationTaskId) {
                    scheduleLocationUpdate(locationState == 0 ? 600000L : 7200000L);
                }
                // The location refresh still runs for this tick, even when the interval has just
                // changed.
                LocationEngine.getInstance().refreshLocation();

            }
        }, delay);
    }

    /**
     * The first tick comes after 10 minutes whatever the mode, and that tick corrects the interval
     * through updateLocationUpload; enabling again replaces any earlier chain.
     */
    public void enableMsgTimer() {
        msgTimerEnabled = true;
        scheduleLocationUpdate(600000L);
    }

    public void disableMsgTimer() {
        msgTimerEnabled = false;
    }

    private boolean isAlarmSupported() {
        return true;
    }


}
