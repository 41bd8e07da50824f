/*
 * A RecyclerView that shows each touch event it dispatches to an optional extra listener before
 * normal handling.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 包裹一个RecyclerView，响应滑动消息
 */

public class RecyclerViewWarper extends RecyclerView {

    private View.OnTouchListener touchListener;


    public RecyclerViewWarper(Context context) {
        this(context, null);
    }

    public RecyclerViewWarper(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclerViewWarper(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's return value is ignored, so it can watch touches but cannot consume them
        // or block scrolling.
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null stops forwarding.
     */
    public void setWarpTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }
}
