// Replacement for the system-bar tint manager (kept under the short names a_2 / a_3 and a(...),
// b(...) that the app calls, next to the readable names it also calls): outside code no registry
// serves at this shape. For an activity whose theme or window makes the status (navigation) bar
// translucent, it tints that bar through StatusBarTintHelper; otherwise the bar is left alone.
package com.b;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.WindowManager;

import com.statusbar.StatusBarTintHelper;

public class a_2 extends StatusBarTintHelper {

    /**
     * The system bar sizes.
     */
    public static class a_3 {
        /**
         * Height of the navigation bar in pixels, 0 when the device shows none.
         */
        public int a(Context context) {
            return navigationBarHeight(context);
        }
    }

    private final a_3 config = new a_3();
    private final int statusBarHeight;

    public a_2(Activity activity) {
        super(activity.getWindow(), isTranslucent(activity, android.R.attr.windowTranslucentStatus,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS),
                isTranslucent(activity, android.R.attr.windowTranslucentNavigation,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
        statusBarHeight = statusBarHeight(activity);
    }

    private static boolean isTranslucent(Activity activity, int themeAttr, int windowFlag) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{themeAttr});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent || (activity.getWindow().getAttributes().flags & windowFlag) != 0;
    }

    /**
     * Shows or hides the status bar tint.
     */
    public void a(boolean enabled) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void a(int color) {
        setStatusBarTintColor(color);
    }

    public void b(int res) {
        setStatusBarTintResource(res);
    }

    public a_3 a() {
        return config;
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
