/*
 * Lazily creates its view from fragment_room_list and keeps the ListView it contains. Its jid,
 * type and size are read from the argument Bundle each time setArguments is called. messageHandler
 * calls refreshRooms for message code 257 and only logs any other code.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvelix.happy.R;
import com.lorvelix.ui.fragment.LazyFragment;

public class RoomListFragment extends LazyFragment {

    private String jid;
    private byte type = 0;
    private int size = 0;
    private boolean hasLoaded = false;

    private ListView roomListView;


    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257: {
                    refreshRooms();
                    break;
                }
                default:
                    Log.d(tag, "handleMessage: Invalid msg type = " + msg.what);
            }
        }
    };
    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);

        setContentView(R.layout.fragment_room_list);
        roomListView = (ListView) findViewById(R.id.lv_rooms);
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        setupListeners();
    }

    private void setupListeners() {

    }

    private void refreshRooms() {

    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Keys missing from the Bundle leave jid null and type and size at 0, which are the Bundle
        // getters' defaults.
        this.jid = args.getString("extra_jid");
        this.type = args.getByte("extra_type");
        this.size = args.getInt("extra_size");
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
    }
}
