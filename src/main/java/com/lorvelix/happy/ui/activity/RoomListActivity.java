/*
 * Shows a list of rooms near a coordinate and opens the game room for a tapped row. Rooms handed
 * in through start are shown at once, and only when none came in does onCreate ask the server for
 * nearby rooms. The reply replaces the contents of the shared rooms list on the UI thread before
 * the adapter is told to redraw. That one list feeds the adapter, the click handler and the empty
 * check, so each change to it is followed by notifyDataSetChanged. A failed or empty reply
 * inflates a placeholder that the list shows while it has no rows.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.view.EmptyViews;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.RoomResponseData;
import com.lorvelix.session.GameListManager;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.image.AvatarLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoomListActivity extends QDActivity {
    /**
     * Zero for both coordinates is read as no known location: loadNeighborRooms makes no request,
     * and the placeholder wording differs.
     */
    private double latitude;
    private double longitude;
    private List<RoomInfo> rooms = new ArrayList<RoomInfo>();
    private ListView listView;
    private RoomListAdapter adapter;
    /**
     * Set while a nearby-rooms request is in flight so that a second call to loadNeighborRooms
     * returns at once; both callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Stays null until the placeholder has been inflated, so showEmptyView uses it as a once-only
     * flag, since a ViewStub can be inflated only once.
     */
    private ViewStub emptyViewStub;

    /**
     * Rooms are attached only when the list is non-empty, so with none the new screen falls back
     * to a network request; the Serializable cast throws ClassCastException unless the list's
     * runtime class is Serializable.
     */
    public static void start(Context context, double latitude, double longtitude, List<RoomInfo> rooms){
        Intent intent = new Intent(context, RoomListActivity.class);
        intent.putExtra("lat", latitude);
        intent.putExtra("lon", longtitude);
        if(rooms != null && rooms.size() > 0){
            intent.putExtra("room_list", (Serializable) rooms);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_room);

        getTintManager().setStatusBarTintResource(R.color.color_fbcf27);
        setStatusBarWhiteMode();

        //get roomlist from intent
        if(getIntent() != null){
            // A missing extra yields 0.0, and with the other coordinate also 0.0 the network load
            // is blocked.
            latitude = getIntent().getDoubleExtra("lat", 0.0);
            longitude = getIntent().getDoubleExtra("lon", 0.0);
            if(getIntent().hasExtra("room_list")){
                Object obj = getIntent().getSerializableExtra("room_list");
                // The extra's type is checked before casting so that a wrong type is logged
                // instead of crashing; the element types are not checked.
                if(obj instanceof List){
                    rooms.addAll((List<RoomInfo>)obj);
                } else {
                    Log.e(TAG, "onCreate: can not cast object to list.");
                }
            }
        }

        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("附近房间");

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new RoomListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click that arrives after the list was cleared or replaced by a
                // reply.
                if(position < 0 || position >= rooms.size()) return;
                GameRoomActivity.start(getApplicationContext(), rooms.get(position).room_id);
            }
        });
        // Runs after the adapter is set so that a reply can notify it; rooms passed in skip the
        // request entirely.
        loadRoomsIfEmpty();
    }

    private void loadRoomsIfEmpty(){
        if(rooms == null || rooms.size() <= 0){
            loadNeighborRooms();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void loadNeighborRooms(){
        // Both guards return silently: either a request is already running or the position is 0,0.
        if(loading || (latitude == 0 && longitude == 0)){
            return;
        }
        loading = true;
        RoomRequest.getInstance().getNearbyRooms(latitude, longitude, new NetCallback() {
            @Override
            public void onSuccess(Object data) {
                loading = false;
                final RoomResponseData responseData = (RoomResponseData)data;
                // An empty infos list is handled like a failure, so the user sees the placeholder
                // rather than a blank list.
                if (responseData.isSuccess() && responseData.room_list.infos.size() > 0) {
                    Log.d(TAG, "loadNeighborRooms: succeed.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling happen on the UI thread, where the adapter
                            // reads the list, so drawing never sees a half-updated list.
                            rooms.clear();
                            rooms.addAll(responseData.room_list.infos);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyView();
                        }
                    });
                    Log.e(TAG, "getNearbyRooms: get rooms failed." );
                }
            }

            @Override
            public void onFailed(Object errMsg) {
                loading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView();
                    }
                });
            }
        });
    }

    private void showEmptyView(){
        // Once the stub has been inflated, later calls do nothing, so the first message chosen
        // stays for the life of the activity.
        if(emptyViewStub == null){
            emptyViewStub = (ViewStub) findViewById(R.id.empty_view);
            View emptyView = null;
            // With any non-zero coordinate the text only says nothing was found; when both are
            // zero the placeholder gets a click handler that opens the location settings.
            if(latitude != 0 || longitude != 0){
                emptyView = EmptyViews.show(this, emptyViewStub, R.drawable.illustration_bj_four,
                        "没有找到附近的房间。", null, null);
            } else {
                emptyView = EmptyViews.show(this, emptyViewStub, R.drawable.illustration_bj_four,
                        "好尴尬！我还不知道你的位置。", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LocationEngine.getInstance().openLocationSettings(getApplicationContext());
                            }
                        });
            }
            if(emptyView != null){
                // The list shows this view only while the adapter count is zero, so it disappears
                // again once rooms arrive.
                listView.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Reads the activity's rooms list directly, so it reflects whatever onCreate or the network
     * callback last put there.
     */
    private class RoomListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return rooms != null ? rooms.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rooms != null ? rooms.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_discovery,
                        parent, false);
            }
            RoomViewHolder holder;
            // The holder is cached in the row's tag so that recycled rows skip the findViewById
            // calls.
            if(convertView.getTag() != null){
                holder = (RoomViewHolder) convertView.getTag();
            } else {
                holder = new RoomViewHolder();
                holder.rootView = convertView.findViewById(R.id.root_view);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.signatureView = (TextView) convertView.findViewById(R.id.tv_signature);
                holder.locationView= (TextView) convertView.findViewById(R.id.tv_location);
                holder.populationView = (TextView) convertView.findViewById(R.id.tv_population);
                holder.gameNameView = (TextView) convertView.findViewById(R.id.tv_game_name);
                convertView.setTag(holder);
            }
            RoomInfo room = (RoomInfo) getItem(position);

            // Type 0 rooms always get the fixed placeholder head; other rooms load the owner's
            // avatar only when one is set.
            if(room.type == 0){
                holder.avatarView.setImageResource(R.drawable.icon_head_temporary_110);
            } else if(room.userInfo != null && room.userInfo.avatar != null){
                AvatarLoader.displayAvatar(holder.avatarView, room.userInfo);
            }
            // The room number and head count are formatted through string resources that take
            // room_id and getPopulation() as arguments.
            holder.nameView.setText(getString(R.string.str_room, room.room_id));
            holder.populationView.setText(getString(R.string.str_people, room.getPopulation()));

            // Long declarations are cut to their first 30 characters plus "...": 45 characters
            // show 30 and the dots, and exactly 30 also gets the dots because the test is >= 30.
            if(room.declaration != null && room.declaration.length() > 0){
                // a recycled row may have hidden the signature before
                holder.signatureView.setVisibility(View.VISIBLE);
                if(room.declaration.length() >= 30){
                    holder.signatureView.setText( room.declaration.substring(0, 30) + "...");
                } else {
                    holder.signatureView.setText(room.declaration);
                }
            } else {
                holder.signatureView.setVisibility(View.GONE);
            }
            String location = null;
            // A negative distance shows the owner's location text instead. Below 1000 it is
            // rounded to whole metres, so 999.6 gives "1000m". From 1000 up it is shown in
            // kilometres with one decimal, so 1234 gives "1.2km".
            if(room.dis < 0){
                location = room.userInfo.location;
            } else if(room.dis < 1000){
                location = String.format(Locale.getDefault(), "%dm", (int)(room.dis + 0.5));
            } else {
                location = String.format(Locale.getDefault() ,"%.1fkm", room.dis/1000.0f);
            }
            holder.locationView.setText(location);
            holder.populationView.setText(getString(R.string.str_people, room.getPopulation()));
            // Cleared first so a recycled row keeps no stale game name when the id is empty or
            // unknown to GameListManager.
            holder.gameNameView.setText("");
            if(room.game_id != null && room.game_id.length() > 0) {
                GameListInfo gameInfo = GameListManager.getInstance().findGameById(room.game_id);
                if(gameInfo != null){
                    holder.gameNameView.setText(gameInfo.name);
                }
            }
            return convertView;
        }
    }

    private class RoomViewHolder{
        View rootView;
        ImageView avatarView;
        TextView nameView;
        TextView signatureView;
        TextView locationView;
        TextView populationView;
        TextView gameNameView;
    }

}
