/*
 * Shows the time left until a target instant on the server clock, behind a fixed prefix, and
 * refreshes it twice a second while the view is attached. A single static TimeTicker is created
 * when first needed and dropped when its last view leaves. It posts itself to the main thread
 * every 500 ms and updates each registered view. A view joins the ticker when it is attached with
 * a target under a day ahead, and leaves it on detach, on temporary detach, or once its target has
 * passed.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.engine.SyncTime;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeUtil;

import java.util.ArrayList;

public class TimeView extends TextView {
    // Shared ticker that refreshes every attached TimeView
    private static TimeTicker timer;

    private long time;
    private boolean withinDay;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long time){
        this.time = time;
        // Any positive target less than a day ahead counts, including targets already past; a
        // target of 0 or below never ticks.
        if(time > 0 && time - SyncTime.getServerTime() < DateUtils.DAY_IN_MILLIS)
            withinDay = true;
        else
            withinDay = false;
        // Without a window token the view is not attached yet, and onAttachedToWindow registers it
        // later.
        if(withinDay && getWindowToken() != null)
            addToTimer();
        updateText();
    }

    void updateText() {
        // Once the target has passed, the view leaves the ticker, but its text is still set this
        // one time.
        if(time - SyncTime.getServerTime() < 0)
            removeFromTimer();
        String text = "距结束 " + TimeUtil.formatDuration(time - SyncTime.getServerTime());

        setText(text);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Logger.verbose("ddddddd", "onVisibilityChanged---" + visibility);
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.verbose("ddddddd", "onAttachedToWindow");
        if(withinDay)
            addToTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeFromTimer();
    }


    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        removeFromTimer();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if(withinDay)
            addToTimer();
    }

    private void addToTimer() {
        Logger.verbose("ddddddd", "addToTimer");
        if(timer == null) {
            timer = new TimeTicker();
        }
        timer.addView(this);
    }

    private void removeFromTimer(){
        Logger.verbose("ddddddd", "removeFromTimer");
        if(timer != null) {
            timer.removeView(this);
            // Dropping the empty ticker means the next addToTimer creates a new one.
            if(!timer.hasViews()){
                timer = null;
            }
        }
    }


    private class TimeTicker implements Runnable{
        private boolean running;
        private ArrayList<TimeView> views = new ArrayList<>();

        public TimeTicker(){}

        synchronized void addView(TimeView view) {
            if (!views.contains(view)) {
                views.add(view);
            }
            start();
        }

        synchronized void removeView(TimeView view) {
            views.remove(view);
            if (views.size() == 0) {
                stop();
            }
        }

        private void stop() {
            if(running) {
                running = false;
                MainThreadUtil.removeCallbacks(this);
            }
        }

        private void start() {
            // The running flag keeps repeated adds from posting the runnable more than once.
            if(!running) {
                running = true;
                MainThreadUtil.post(this);
            }
        }

        synchronized boolean hasViews() {
            return views.size() > 0;
        }

        @Override
        public void run() {
            // A run that was already queued when stop was called returns here without reposting
            // itself.
            if(running) {
                Logger.verbose("ddddddd", "time" + views.size());
                // Walks backwards because updateText can remove the current view from this list;
                // removing index i leaves the lower indices unchanged.
                for (int i = views.size() - 1; i >= 0; i--) {
                    views.get(i).updateText();
                }
                MainThreadUtil.postDelayed(this, 500);
            }
        }
    }
}
