/*
 * Builds a discovery screen whose single RecyclerView adapter receives four independent data sets:
 * a rank list, random users, hot rooms and nearby users, each from its own network request. The
 * rank list is fetched when the view is created. Users and hot rooms are fetched on every lazy
 * start and on each pull-to-refresh. Nearby users are fetched only after a location result reports
 * a position that differs from the stored one. Location results and refresh broadcasts reach the
 * fragment through the handler, which is registered with ProtocolHandlers between start and stop.
 * Each request has a loading flag that drops a second call while one is in flight, and its
 * callback clears that flag on both success and error.
 */
package com.lorvelix.happy.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.DiscoveryAdapter;
import com.lorvelix.util.ScrollUtil;
import com.lorvelix.network.http.data.DiscoveryRequest;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.result.DiscoveryResult;
import com.lorvelix.network.http.data.result.RankInfo;
import com.lorvelix.network.http.data.result.RoomResponseData;
import com.lorvelix.network.http.data.result.UserInfoListResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.refresh.QDPullToRefreshLayout;
import com.lorvelix.ui.refresh.RefreshListener;

import java.util.ArrayList;

public class DiscoveryFragment extends LazyFragment {

    private QDActivity activity;
    private boolean initialized = false;

    private View rootView;
    private QDPullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DiscoveryAdapter roomsAdapter;

    /**
     * One flag per request. A call made while its flag is set returns at once, so a
     * pull-to-refresh during an in-flight load does not start a duplicate request.
     */
    private boolean usersLoading = false;
    private boolean hotRoomsLoading = false;
    private boolean rankLoading = false;
    private boolean nearbyLoading = false;

    /**
     * These are the last coordinates passed to the adapter. Starting at 0,0 means the first real
     * fix counts as a change unless it lies within 0.00001 of 0,0 on both axes.
     */
    private double latitude = 0d, longitude = 0d;

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);

        Log.d("HAP:DiscoveryFragment", "onCreateViewLazy>>>>");

        activity = (QDActivity) getActivity();
        activity.getTintManager().setStatusBarTintResource(R.color.color_fbcf27);
        activity.setStatusBarWhiteMode();

        rootView = inflater.inflate(R.layout.fragment_discovery_layout, null, false);
        setContentView(rootView);

        initViews();
        // This is the only call site for the rank list, so it is fetched once per view creation
        // and not on refresh.
        loadRankList();
    }

    private void initViews() {
        if (null == rootView) {
            return;
        }

        // Posting defers this until the root view has been attached and laid out. The top margin,
        // equal to the status bar height, pushes the title row below the tinted status bar.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                View rl_title = rootView.findViewById(R.id.ll_main);
                ViewGroup.MarginLayoutParams pl = (ViewGroup.MarginLayoutParams) rl_title.getLayoutParams();
                pl.setMargins(0, activity.getTintManager().getConfig().getStatusBarHeight(), 0, 0);
            }
        });

        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText("发现");
        rootView.findViewById(R.id.iv_left).setVisibility(View.GONE);

        // RefreshLayout
        refreshLayout = (QDPullToRefreshLayout) rootView.findViewById(R.id.view_refresh);
        refreshLayout.setHeaderView(rootView.findViewById(R.id.head_view));
        // Pulling is allowed only when the list is scrolled to its top, so dragging down inside
        // the list scrolls it instead of starting a refresh.
        refreshLayout.setViewEnableHandler(new QDPullToRefreshLayout.ViewEnableHandler() {
            @Override
            public boolean canPull(View view) {
                return ScrollUtil.isScrolledToTop(recyclerView);
            }
        });
        refreshLayout.setOnPullGapListener(new QDPullToRefreshLayout.PullGapListener() {
            @Override
            public void onPullGap(float fl) {
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("HAP:DiscoveryFragment", "onRefresh: loading data.");
                // A refresh reloads users and hot rooms only. The refresh indicator is closed by
                // the hot-rooms callback, so that request decides when the pull finishes.
                loadUsers();
                loadHotRooms();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.lv_rooms_users);
        // Uses the layout manager defined below, which catches index errors during layout.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        roomsAdapter = new DiscoveryAdapter(activity, handler);
        recyclerView.setAdapter(roomsAdapter);
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();

        // Every start requests a location fix, but nearby users reload only if the new position
        // moved beyond the tolerance in onLocationChanged.
        checkLocation();
        ProtocolHandlers.getInstance().locationResultHandler.register(handler);
        loadUsers();
        loadHotRooms();
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        // This pairs with the registration in start, so location results and refresh broadcasts
        // are not handled while the fragment is stopped.
        ProtocolHandlers.getInstance().locationResultHandler.unregister(handler);
    }

    private void checkLocation() {
        // With location disabled no fix is requested, so the stored coordinates stay unchanged and
        // nearby users are not loaded on this path.
        if (!LocationEngine.getInstance().isLocationEnabled()) {
            Log.w("HAP:DiscoveryFragment", "getLocation: failed.");
            return;
        }
        // 定位
        LocationEngine.getInstance().initLocationClient();
        LocationEngine.getInstance().startLocating();
    }

    private void onLocationChanged(boolean result) {
        dismissProgressDialog();
        if (result) {
            // A success flag with missing coordinates makes the engine refresh, and the code waits
            // for the next result instead of unboxing a null Double, which would throw.
            if (LocationEngine.getInstance().latitude == null ||
                    LocationEngine.getInstance().longitude == null) {
                LocationEngine.getInstance().refreshLocation();
                return;
            }

            double latitude = LocationEngine.getInstance().latitude;
            double longitude = LocationEngine.getInstance().longitude;

            // An absolute-difference test with a tolerance of 0.00001 degrees per axis. A move
            // from 31.23000 to 31.230005 is ignored, while 31.23000 to 31.23002 updates the
            // adapter and reloads nearby users.
            if (this.latitude - latitude > 0.00001 || this.latitude - latitude < -0.00001
                    || this.longitude - longitude > 0.00001
                    || this.longitude - longitude < -0.00001) {
                this.latitude = latitude;
                this.longitude = longitude;
                roomsAdapter.setLocation(latitude, longitude);
                loadNearbyUsers();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 定位结果
                case 4116:
                    // msg.obj must be a Boolean for this message; any other type makes the cast
                    // throw ClassCastException.
                    boolean result = (boolean) msg.obj;
                    onLocationChanged(result);
                    break;
                // 刷新广播
                case 4097:
                    refreshAdapter();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void refreshAdapter() {
        if (null != roomsAdapter) {
            roomsAdapter.setBroadcasts(null, false);
        }
    }

    private void loadRankList() {
        if (rankLoading) {
            return;
        }
        rankLoading = true;
        DiscoveryRequest.getInstance().fetchDiscovery(new NetCallback() {

            @Override
            public void onFailed(Object obj) {
                String errMsg = (String) obj;
                handleError(errMsg);
            }

            @Override
            public void onSuccess(Object obj) {
                DiscoveryResult result = (DiscoveryResult) obj;
                handleRankResult(result);
            }

            public void handleRankResult(DiscoveryResult result) {
                // The flag is cleared before the result is checked, so a failed response still
                // lets the next call retry.
                rankLoading = false;
                if (result.isSuccess()) {
                    Log.d("HAP:DiscoveryFragment", "loadRankList: success.");
                    ArrayList<RankInfo> array = new ArrayList<>();
                    // A null or empty rank_list still produces an empty list, so the adapter
                    // always receives a non-null list.
                    if (result.rank_list != null && result.rank_list.size() > 0) {
                        array.addAll(result.rank_list);
                    }
                    roomsAdapter.setRanks(array);
                } else {
                    Log.e("HAP:DiscoveryFragment", "loadRankList: failed.");
                }
            }

            public void handleError(final String errMsg) {
                rankLoading = false;
                // Only the dialog dismissal and the toast go through runOnUiThread. The flag is
                // reset on whatever thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        activity.showToast(TextUtils.isEmpty(errMsg) ? "获取数据失败" : errMsg);
                    }
                });
            }

        });
    }

    private void loadHotRooms() {
        if (hotRoomsLoading) {
            return;
        }
        hotRoomsLoading = true;
        RoomRequest.getInstance().getRoomList(new NetCallback() {

            @Override
            public void onFailed(Object obj) {
                String errMsg = (String) obj;
                handleError(errMsg);
            }

            @Override
            public void onSuccess(Object obj) {
                RoomResponseData result = (RoomResponseData) obj;
                handleRoomResult(result);
            }

            public void handleRoomResult(RoomResponseData result) {
                // Hot rooms is the request tied to pull-to-refresh, so every outcome here,
                // including handleError, ends the refresh indicator.
                hotRoomsLoading = false;
                if (result.isSuccess()) {
                    Log.d("HAP:DiscoveryFragment", "loadHotRooms: succeed.");
                    roomsAdapter.setHotRooms(result.room_list.infos);
                    // On success the indicator closes 100 ms later through the handler. On failure
                    // or error it closes through runOnUiThread with no delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("HAP:DiscoveryFragment", "run: refreshComplete");
                            refreshLayout.finishRefresh();
                        }
                    }, 100l);
                } else {
                    Log.e("HAP:DiscoveryFragment", "getHotRooms: get hot rooms failed.");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                        }
                    });
                }
            }

            public void handleError(final String errMsg) {
                hotRoomsLoading = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        activity.dismissProgressDialog();
                        activity.showToast(TextUtils.isEmpty(errMsg) ? "获取数据失败" : errMsg);
                    }
                });
            }

        });
    }

    private void loadUsers() {
        if (usersLoading) {
            return;
        }
        usersLoading = true;
        new UserDataClient().getRandomUsers(new NetCallback() {

            @Override
            public void onFailed(Object obj) {
                String errMsg = (String) obj;
                handleError(errMsg);
            }

            @Override
            public void onSuccess(Object obj) {
                UserInfoListResult result = (UserInfoListResult) obj;
                handleUserResult(result);
            }

            public void handleUserResult(UserInfoListResult result) {
                usersLoading = false;
                if (result.isSuccess()) {
                    Log.d("HAP:DiscoveryFragment", "loadUsers: succeed.");
                    roomsAdapter.setTopUsers(result.infos);
                } else {
                    Log.e("HAP:DiscoveryFragment", "getHotUsers: get users failed.");
                }
            }

            public void handleError(final String errMsg) {
                usersLoading = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        activity.showToast(TextUtils.isEmpty(errMsg) ? "获取数据失败" : errMsg);
                    }
                });
            }

        });
    }

    private void loadNearbyUsers() {
        if (nearbyLoading) {
            return;
        }
        nearbyLoading = true;
        // This uses the coordinates just stored by onLocationChanged. If a nearby load is already
        // running, the newer position is not requested until the next change beyond the tolerance.
        new UserDataClient().getNearbyUsers(latitude, longitude, new NetCallback() {

            @Override
            public void onFailed(Object obj) {
                String errMsg = (String) obj;
                handleError(errMsg);
            }

            @Override
            public void onSuccess(Object obj) {
                UserInfoListResult result = (UserInfoListResult) obj;
                handleUserResult(result);
            }

            public void handleUserResult(UserInfoListResult result) {
                nearbyLoading = false;
                if (result.isSuccess()) {
                    Log.d("HAP:DiscoveryFragment", "loadNearbyUsers: succeed.");
                    roomsAdapter.setNeighbours(result.infos);
                } else {
                    Log.e("HAP:DiscoveryFragment", "loadNearbyUsers: get nearby user failed.");
                }
            }

            public void handleError(final String errMsg) {
                nearbyLoading = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        activity.showToast(TextUtils.isEmpty(errMsg) ? "获取数据失败" : errMsg);
                    }
                });
            }

        });
    }

    /**
     * LinearLayoutManager's layout pass is wrapped so that an IndexOutOfBoundsException ends that
     * pass without being rethrown. Any other exception still propagates.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // 忽略数据与布局不一致时的越界异常
            }
        }
    }

}
