/*
 * Shows a paged list of broadcast messages with each sender's profile details, and opens that
 * profile when a row is tapped. Loading runs through BroadcastHandler: initViews posts a first
 * request with arg1 -1, and the scroll listener posts another with the current item count when the
 * list stops with its last row fully in view. loadBroadcasts allows one request at a time, guarded
 * by the loading flag. Its callback appends the results to broadcasts and posts an update message
 * that refreshes the adapter. The handler holds the activity weakly and drops messages once the
 * activity is gone.
 */
package com.lorvelix.happy.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.result.BroadcastInfo;
import com.lorvelix.network.http.data.result.BroadcastResponseResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.DateUtil;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.util.image.AvatarLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BroadcastListActivity extends QDActivity {

    /**
     * The what-codes handled by BroadcastHandler: one asks for a page, the other refreshes the
     * adapter.
     */
    private static final int MSG_BROADCAST_REQUEST_MORE = 4097;
    private static final int MSG_BROADCAST_UPDATE = 4098;

    private ListView listView;

    private ArrayList<BroadcastInfo> broadcasts;
    private BroadcastAdapter adapter;
    private RoomRequest broadcastApi;
    private BroadcastHandler handler;
    /**
     * True while a request is in flight. It is set before the call and cleared in both callbacks,
     * so scroll events during a load are dropped, not queued.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_basic_list);
        initViews();
    }

    private void initViews() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.root_view).getLayoutParams();
        // Pushes the root view down by the status bar height, so the content starts below the
        // status bar.
        lp.setMargins(0, getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("全民喊话");
        View back = findViewById(R.id.iv_left);
        back.setOnClickListener(clickListener);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("BroadcastListActivity", "onScrollStateChanged: ....");
                // Reacts only when scrolling stops and the last adapter item is among the visible
                // rows.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState &&
                    view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // load more once the last row is fully visible
                    View lastVisible = view.getChildAt(view.getChildCount() - 1);
                    if (lastVisible != null) {
                        Log.i("BroadcastListActivity", view.getBottom() + "::" + lastVisible.getBottom());
                        // Equal bottoms mean the last child ends exactly at the list's bottom
                        // edge; a row that is only partly in view triggers no load.
                        if (lastVisible.getBottom() == view.getBottom()) {
                            // arg1 carries the current item count, so the next page starts
                            // after the items already loaded.
                            handler.sendMessage(handler.obtainMessage(MSG_BROADCAST_REQUEST_MORE, broadcasts.size(), 0));
                        }
                    }

                } else {
                    Log.d("BroadcastListActivity", "onScrollStateChanged: No need to load again.");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("BroadcastListActivity", "onScroll: ...");
            }
        });


        // The handler must exist before the first request message is sent below.
        handler = new BroadcastHandler(this);

        broadcastApi = new RoomRequest();
        // Starts empty, so getCount is 0 until the first page arrives.
        broadcasts = new ArrayList<BroadcastInfo>(10);
        adapter = new BroadcastAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes broadcasts directly, for both the user info and the
                // jid passed to the profile screen.
                ProfileActivity.start(BroadcastListActivity.this,
                        broadcasts.get(position).user_info,
                        broadcasts.get(position).jid);
            }
        });

        Message msg = handler.obtainMessage(MSG_BROADCAST_REQUEST_MORE);
        // arg1 -1 makes loadBroadcasts fetch the first page through getBroadcast rather than
        // through the paged call.
        msg.arg1 = -1;
        handler.sendMessage(msg);
    }


    // a negative fromID requests the first page
    private void loadBroadcasts(int fromID) {
        // A call made while another request is in flight does nothing, so that page is fetched
        // only when a later scroll triggers another load.
        if (!loading) {
            if (broadcastApi == null) {
                broadcastApi = new RoomRequest();
            }

            loading = true;
            NetCallback cb = new NetCallback() {
                @Override
                public void onFailed(Object error) {
                    handleError((String) error);
                }

                @Override
                public void onSuccess(Object result) {
                    handleBroadcastResponse((BroadcastResponseResult) result);
                }

                public void handleBroadcastResponse(BroadcastResponseResult result) {
                    // Both callbacks clear loading, so a failed request does not block later
                    // loads.
                    loading = false;
                    if (result.isSuccess()) {
                        // New items go at the end; the refresh is posted as MSG_BROADCAST_UPDATE
                        // and runs when the handler processes it.
                        broadcasts.addAll(result.broadcast_list.infos);
                        handler.sendEmptyMessage(MSG_BROADCAST_UPDATE);
                    } else {
                        Log.e("BroadcastListActivity", "getBroadcastsExceptJID: get broadcast failed.");
                    }
                }

                public void handleError(String msg) {
                    // A network failure only clears the flag; nothing is shown and the list keeps
                    // its items.
                    loading = false;
                }
            };


            // Example: after a first page of 10 items, the scroll listener passes 10, and
            // getBroadcastPage receives 10 as the start along with a page size of 10.
            if (fromID < 0) {
                // Both requests are keyed by the session user's jid.
                broadcastApi.getBroadcast(UserSession.getUserInfo().jid, cb);
            } else {
                broadcastApi.getBroadcastPage(UserSession.getUserInfo().jid, fromID, 10, cb);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Static, with a weak reference, so pending messages do not keep the activity reachable; a
     * message that arrives after the activity is collected is ignored.
     */
    private static class BroadcastHandler extends Handler {
        private WeakReference<BroadcastListActivity> activityRef;

        public BroadcastHandler(BroadcastListActivity activity) {
            this.activityRef = new WeakReference<BroadcastListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BroadcastListActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_BROADCAST_UPDATE:
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case MSG_BROADCAST_REQUEST_MORE:
                        activity.loadBroadcasts(msg.arg1);
                        break;
                    default:
                        break;
                }
                // super.handleMessage is reached only while the activity is still referenced.
                super.handleMessage(msg);
            }
        }
    }


    /**
     * Reads broadcasts directly, so new items appear only after the update message triggers
     * notifyDataSetChanged.
     */
    private class BroadcastAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return null == broadcasts ? 0 : broadcasts.size();
        }

        @Override
        public Object getItem(int position) {
            return null == broadcasts ? null : broadcasts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no view to recycle; the holder is attached the first
            // time the view is bound, detected by its empty tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_broadcast, parent, false);
            }

            BroadcastViewHolder holder;
            if (null != convertView.getTag()) {
                holder = (BroadcastViewHolder) convertView.getTag();
            } else {
                holder = new BroadcastViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.genderView = (ImageView) convertView.findViewById(R.id.iv_gender);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.levelView = (TextView) convertView.findViewById(R.id.tv_level);
                holder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
                holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }

            BroadcastInfo broadcast = (BroadcastInfo) getItem(position);
            AvatarLoader.loadAvatar(holder.avatarView, broadcast.user_info);
            holder.nameView.setText(broadcast.user_info.getName());
            holder.levelView.setText("Lv." + broadcast.user_info.level);
            // isGirl on the gender value picks the women icon, and every other value gets the man
            // icon.
            holder.genderView.setImageResource(UserInfo.isGirl(broadcast.user_info.gender) ? R.drawable.content_icon_women : R.drawable.content_icon_man);
            holder.ageView.setText(broadcast.user_info.getAge() + "岁");
            holder.locationView.setText(broadcast.user_info.location);
            holder.contentView.setText(broadcast.content);
            // Parses ctime as text in the pattern yyyy-MM-dd HH:mm:ss into milliseconds, which
            // TimeUtil.formatRelativeOrDate then turns into the shown label.
            long timeMillis = DateUtil.parseTimeMillis(broadcast.ctime, "yyyy-MM-dd HH:mm:ss");
            holder.timeView.setText(TimeUtil.formatRelativeOrDate(getApplicationContext(), timeMillis));
            return convertView;
        }
    }


    private class BroadcastViewHolder {
        TextView nameView;
        TextView ageView;
        TextView levelView;
        ImageView avatarView;
        TextView timeView;
        TextView contentView;
        ImageView genderView;
        TextView locationView;
    }
}
