/*
 * Null-tolerant helpers for showing, hiding and checking views: show and hide ignore a null view,
 * and isVisible reports a null view as not visible.
 */
package com.lorvelix.happy.ui.tools;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();
    private static final View.OnTouchListener CONSUME_TOUCH_LISTENER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };


    public static void show(View v) {
        if (null != v) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View v) {
        if (null != v) {
            // GONE, so the hidden view also gives up its layout space.
            v.setVisibility(View.GONE);
        }
    }

    public static boolean isVisible(View v) {
        // isShown also checks the ancestors, so a view inside a hidden parent counts as not
        // visible.
        return v != null && v.isShown();
    }

}
