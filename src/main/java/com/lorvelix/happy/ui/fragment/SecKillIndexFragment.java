/*
 * Shows a list of wares, each row with a countdown to its expiry that is refreshed once a second.
 * countdownHandler redraws the countdowns of the rows on screen and then re-posts itself while
 * countdownRunning is true. The loop starts when the fragment starts and stops when it stops.
 * Loading goes through the base class's loadData, and refresh and loadMore differ only in the flag
 * they pass.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvelix.engine.SyncTime;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.WareListAdapter;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.ui.view.TimeTextView;

public class SecKillIndexFragment extends BaseIndexFragment {

    /**
     * Cleared on stop so the handler stops re-posting; a message that is already queued still runs
     * once.
     */
    private boolean countdownRunning = true;
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only rows currently attached to the RecyclerView are visited, so off-screen wares
            // are updated when they come back into view.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int position = recyclerView.getChildAdapterPosition(child);
                WareInfo wareInfo = adapter.getWare(position);
                View view = child.findViewById(R.id.tv_count_down);
                if (wareInfo != null && view != null) {
                    long expire = TimeUtil.parseDateTime(wareInfo.expire_time);
                    long serverTime = SyncTime.getServerTime();
                    // Remaining time is expiry minus synced server time, clamped at zero below: an
                    // expiry 5000 above server time passes 5000, and an expiry already passed
                    // passes 0.
                    long time = expire - serverTime;
                    ((TimeTextView) view).setPrefixText("距结束 ");
                    ((TimeTextView) view).calculateTime(time > 0 ? time : 0, false);
                }
            }
            if (countdownRunning) {
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public static SecKillIndexFragment newInstance() {
        SecKillIndexFragment fragment = new SecKillIndexFragment();
        // An empty Bundle is set so the arguments are non-null even when no group is supplied.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static SecKillIndexFragment newInstanceForGroup(Group group) {
        SecKillIndexFragment fragment = new SecKillIndexFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("extra_group", group);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void setupContent() {
        super.setupContent();
        adapter = new WareListAdapter(getContext(), 2);
        recyclerView.setAdapter(adapter);
        // setupContent and refresh pass false and loadMore passes true, all with the same first
        // argument 3.
        loadData(3, false);
    }

    @Override
    public void loadMore() {
        loadData(3, true);
    }

    @Override
    public void refresh() {
        loadData(3, false);
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        setCountdownRunning(true);
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        setCountdownRunning(false);
    }

    private void setCountdownRunning(boolean running) {
        countdownRunning = running;
        if (running) {
            // Sends the first message immediately; from then on the handler re-posts itself every
            // 1000 ms until the flag is cleared.
            countdownHandler.sendEmptyMessage(0);
        }
    }
}
