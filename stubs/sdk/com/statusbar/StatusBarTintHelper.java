// Replacement for the status-bar tint helper library's StatusBarTintHelper (outside code no
// registry serves): puts a coloured view of the system bar's size over the top (status bar) and/or
// bottom (navigation bar) edge of a window's decor view, so a window drawn under translucent
// system bars shows a tint colour there. The tint views start hidden.
package com.statusbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class StatusBarTintHelper {

    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final View mStatusBarTintView;
    private final View mNavBarTintView;

    /**
     * statusBar / navigationBar: whether that bar is tinted (the window draws under it).
     */
    public StatusBarTintHelper(Window window, boolean statusBar, boolean navigationBar) {
        Context context = window.getContext();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        mStatusBarTintView = statusBar ? addTintView(decorView, statusBarHeight(context), Gravity.TOP) : null;
        int navigationBarHeight = navigationBarHeight(context);
        mNavBarTintView = navigationBar && navigationBarHeight > 0
                ? addTintView(decorView, navigationBarHeight, Gravity.BOTTOM) : null;
    }

    private static View addTintView(ViewGroup decorView, int height, int gravity) {
        View tintView = new View(decorView.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        tintView.setLayoutParams(params);
        tintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        tintView.setVisibility(View.GONE);
        decorView.addView(tintView);
        return tintView;
    }

    public void setTintEnabled(boolean enabled) {
        int visibility = enabled ? View.VISIBLE : View.GONE;
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(visibility);
        }
        if (mNavBarTintView != null) {
            mNavBarTintView.setVisibility(visibility);
        }
    }

    public void setTintColor(int color) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundColor(color);
        }
        if (mNavBarTintView != null) {
            mNavBarTintView.setBackgroundColor(color);
        }
    }

    private static int statusBarHeight(Context context) {
        return systemDimension(context.getResources(), "status_bar_height");
    }

    /**
     * 0 when the device shows no navigation bar.
     */
    private static int navigationBarHeight(Context context) {
        Resources res = context.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId == 0 || !res.getBoolean(showId)) {
            return 0;
        }
        return systemDimension(res, "navigation_bar_height");
    }

    private static int systemDimension(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
