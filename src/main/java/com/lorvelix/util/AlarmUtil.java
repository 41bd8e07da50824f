package com.lorvelix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.service.IMService;

/**
 * Alarms that start IMService with an action, the way WatchReceiver starts it. One alarm is kept
 * per action: setting it again replaces the earlier time.
 */
public class AlarmUtil {
    private static final String TAG = AlarmUtil.class.getSimpleName();

    /**
     * Delivers action to IMService at triggerTime (wall-clock milliseconds), waking the device.
     */
    public static void setAlarm(String action, long triggerTime) {
        Context context = QDApplication.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent operation = PendingIntent.getService(context, 0, buildIntent(context, action),
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, operation);
        }
        Logger.info(TAG, "set " + action + " at " + TimeUtil.formatDateTime(triggerTime));
    }

    /**
     * Cancels the pending alarm for action; nothing happens when none is set.
     */
    public static void cancelAlarm(String action) {
        Context context = QDApplication.getAppContext();
        PendingIntent operation = PendingIntent.getService(context, 0, buildIntent(context, action),
                PendingIntent.FLAG_NO_CREATE | immutableFlag());
        if (operation == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(operation);
        }
        operation.cancel();
        Logger.info(TAG, "cancel " + action);
    }

    public static void removeAlarm(String action) {
        cancelAlarm(action);
    }

    private static Intent buildIntent(Context context, String action) {
        Intent intent = new Intent(context, IMService.class);
        intent.setAction(action);
        return intent;
    }

    private static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
