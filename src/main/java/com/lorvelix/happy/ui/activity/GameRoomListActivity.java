/*
 * Shows a list of rooms in a RecyclerView with a vertical LinearLayoutManager and a RoomAdapter.
 * The boolean "extra_type" intent extra picks the title: true shows the followed-rooms title,
 * false the recently entered rooms title. Only the back arrow is handled, and it closes the
 * screen.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.adapter.RoomAdapter;
import com.lorvelix.ui.activity.QDActivity;

public class GameRoomListActivity extends QDActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RoomAdapter adapter;
    private boolean followMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.color_fd4c67));
        setStatusBarWhiteMode();
        setContentView(R.layout.activity_game_room_list);
        if (getIntent() != null) {
            // A missing extra leaves followMode false, giving the recent-rooms title.
            followMode = getIntent().getBooleanExtra("extra_type", false);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomAdapter(this);
        recyclerView.setAdapter(adapter);
        // Called after followMode is read, since the title text depends on it.
        initTitle();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        title.setText(followMode ? "我关注的房间" : "最近进入的包间");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
