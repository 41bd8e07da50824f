/*
 * Turns touch events on a view into a small press state machine and reports each transition
 * through onStateChanged. A down event moves to state 1 and schedules pressRunnable, which
 * promotes the press to 2 after 700 ms if it is still 1. Moving outside the bounds taken at down
 * drops 1 to 0 or 2 to 3, and coming back moves 3 to 2. An up or cancel reports a final state and
 * then resets to 0.
 */
package com.lorvelix.happy.ui.verify;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * PressStateTouchListener is an OnTouchListener which provides the specific
 * information of press state.
 *
 * State codes: 0 normal, 1 down, 2 pressed, 3 left bounds while pressed,
 * 4 released after press, 5 cancelled, 6 click.
 */
public abstract class PressStateTouchListener implements View.OnTouchListener {
    /**
     * Sees every event before the state machine runs; its return value is ignored.
     */
    public View.OnTouchListener delegate;
    /**
     * Screen coordinates of the view captured at down; ACTION_MOVE compares them with raw event
     * coordinates.
     */
    private Rect bounds = new Rect();
    private byte state = 0;

    private Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == 1) {
                state = 2;
                onStateChanged((byte) 2);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (delegate != null) {
            delegate.onTouch(v, event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event only starts a press from state 0.
                if (state == 0) {
                    state = 1;
                    onStateChanged(state);
                    v.getGlobalVisibleRect(bounds);
                    // if not released after pressing for a long time, the state
                    // will be set to pressed.
                    v.postDelayed(pressRunnable, 700);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel after the long-press delay reports 5, a cancel before it reports 0;
                // either way the pending promotion is removed.
                if (state == 2 || state == 3) {
                    state = 5;
                    onStateChanged(state);
                } else if (state == 1) {
                    state = 0;
                    onStateChanged(state);
                }
                v.removeCallbacks(pressRunnable);
                state = 0;
                break;
            case MotionEvent.ACTION_UP:
                // Examples: a quick tap gives 1 then 6; holding 800 ms and lifting gives 1, 2, 4;
                // holding, dragging out and lifting gives 1, 2, 3, 5.
                if (state == 2) {
                    state = 4;
                    onStateChanged(state);
                } else if (state == 1) {
                    state = 6;
                    onStateChanged(state);
                } else if (state == 3) {
                    state = 5;
                    onStateChanged(state);
                }
                // state reset to normal.
                v.removeCallbacks(pressRunnable);
                state = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!bounds.contains((int)event.getRawX(), (int)event.getRawY())) {
                    if (state == 2) {
                        state = 3;
                        onStateChanged(state);
                    } else if (state == 1) {
                        state = 0;
                        onStateChanged(state);
                        v.removeCallbacks(pressRunnable);
                    }
                } else {
                    if (state == 3) {
                        state = 2;
                        onStateChanged(state);
                    }
                }
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public abstract void onStateChanged(byte state);
}
