package com.lorvelix.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.prefs.HyConfigPrefs;

import java.util.List;
import java.util.UUID;

/**
 * Screen measures, and the device and process state the connection code asks about.
 */
public class DisplayUtils {
    private static final String KEY_UUID = "device_uuid";

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Pixels per dp, rounded, e.g. 2 on an xhdpi screen.
     */
    public static int getDensity(Context context) {
        return Math.round(context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The device's ANDROID_ID; where the system gives none, the app's own id from getUuid.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(QDApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = getUuid();
        }
        return id;
    }

    /**
     * A random id made on first use and kept in the app's settings, so it stays the same until
     * the app's data is cleared.
     */
    public static synchronized String getUuid() {
        String uuid = HyConfigPrefs.getInstance().getString(KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            HyConfigPrefs.getInstance().putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when this app's process is the one the user is looking at.
     */
    public static boolean isAppForeground() {
        Context context = QDApplication.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) QDApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }
}
