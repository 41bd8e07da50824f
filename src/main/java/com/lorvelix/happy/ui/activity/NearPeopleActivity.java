/*
 * Lists other users either near the device (type 1) or as recommendations (any other type), and
 * lets the list be filtered by gender. For type 1, onCreate checks fine-location permission,
 * requests it if missing, and starts LocationEngine. The location result arrives as message 4116,
 * and its coordinates go to getNearbyUsers. Other types call getRecommendUsers directly. Both
 * requests share one callback, which fills allUsers, maleUsers and femaleUsers and copies allUsers
 * into displayList, the list given to the adapter. The filter dialog then swaps displayList's
 * contents among the three lists.
 */
package com.lorvelix.happy.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.FriendsAdapter;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.UserInfoListResult;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearPeopleActivity extends QDActivity {

    /**
     * displayList is the list handed to the adapter in initViews; it is only cleared and refilled,
     * never reassigned, so notifyDataSetChanged sees the new rows.
     */
    private List<UserInfo> displayList = new ArrayList<UserInfo>();
    /**
     * allUsers holds every accepted result, and the two lists below split it by gender; any gender
     * that UserInfo.isGirl rejects is counted as male.
     */
    private List<UserInfo> allUsers = new ArrayList<>();
    private List<UserInfo> maleUsers = new ArrayList<>();
    private List<UserInfo> femaleUsers = new ArrayList<>();

    private RecyclerView recyclerView;
    private FriendsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * 1 selects nearby mode; any other value selects recommendation mode.
     */
    private int type;
    private View noPeopleView;
    private View mainContent;

    /**
     * Built on the first filter click and reused after that.
     */
    private Dialog filterDialog;

    /**
     * Shared by the nearby and recommendation requests; every view change is posted with
     * runOnUiThread, so the callback does not depend on the thread that calls it.
     */
    NetCallback<UserInfoListResult, String> callback = new NetCallback<UserInfoListResult, String>() {

        @Override
        public void onSuccess(UserInfoListResult result) {
            handleUserList(result);
        }

        @Override
        public void onFailed(String error) {
            handleError(error);
        }

        public void handleUserList(UserInfoListResult result) {
            // Keeps only entries that are non-null, have a non-empty jid and have is_friend equal
            // to 0.
            for (UserInfo info : result.infos) {
                if (info != null && !TextUtils.isEmpty(info.jid) && info.is_friend == 0) {
                    allUsers.add(info);
                }
            }
            // For example, 3 accepted users of whom 1 is a girl give femaleUsers 1 entry and
            // maleUsers 2, and all 3 are cached.
            for (UserInfo info : allUsers) {
                if (UserInfo.isGirl(info.gender)) {
                    femaleUsers.add(info);
                } else {
                    maleUsers.add(info);
                }
                UserInfoCache.getInstance().cacheUserInfo(info);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    displayList.clear();
                    displayList.addAll(allUsers);
                    adapter.notifyDataSetChanged();
                    // An empty result shows the no-people view and hides the main content; a
                    // non-empty one does the reverse.
                    noPeopleView.setVisibility(displayList.size() == 0 ? View.VISIBLE : View.GONE);
                    mainContent.setVisibility(displayList.size() == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }

        public void handleError(final String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // Falls back to a fixed message when the error text is null or empty.
                    showToast(TextUtils.isEmpty(error) ? "获取数据失败" : error);
                }
            });
        }
    };

    /**
     * type travels as the extra_type int and is read back in onCreate.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, NearPeopleActivity.class);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_people);
        getTintManager().setStatusBarTintResource(R.color.color_fbcf27);
        setStatusBarWhiteMode();

        if (getIntent() != null) {
            // Defaults to 1 when the extra is missing; if getIntent() returned null, type would
            // keep its field default 0 and the recommendation path would run.
            type = getIntent().getIntExtra("extra_type", 1);
        }
        // initViews reads type for the title and the adapter, so type must be set before it runs.
        initViews();

        // When the permission is missing, locating waits for onRequestPermissionsResult to report
        // a grant.
        if (type == 1) {
            if (!PermissionUtils.hasPermissions(NearPeopleActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                PermissionUtils.requestPermissions(NearPeopleActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                startLocating();
            }
        } else {
            requestNewUsers();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the two stay balanced across
        // every start and stop.
        if (type == 1) {
            ProtocolHandlers.getInstance().locationResultHandler.registerHandler(mHandler);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (type == 1) {
            ProtocolHandlers.getInstance().locationResultHandler.unregisterHandler(mHandler);
        }
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        switch (msg.what) {
            // location result
            case 4116:
                // msg.obj must be a Boolean here; a false result does nothing further.
                boolean success = (Boolean) msg.obj;
                if (success) {
                    Double lat = LocationEngine.getInstance().latitude;
                    Double lng = LocationEngine.getInstance().longitude;
                    // The coordinates are boxed Doubles read from the engine; if either is null,
                    // no request is sent and the location is refreshed instead.
                    if (lat != null && lng != null) {
                        requestNearbyUsers(lat, lng);
                    } else {
                        LocationEngine.getInstance().refreshLocation();    //lat/lng 有可能出现为空的情况
                    }
                }
                break;
        }
    }

    private void requestNearbyUsers(Double lat, Double lng) {
        // The callback dismisses this dialog on both success and failure.
        showProgressDialog("");
        UserDataClient udc = new UserDataClient();
        udc.getNearbyUsers(lat, lng, callback);
    }

    public void requestNewUsers() {
        showProgressDialog("");
        UserDataClient udc = new UserDataClient();
        udc.getRecommendUsers(callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission entry is checked; a denial leaves the screen through
        // onBackPressed, because the nearby list needs location.
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            } else {
                onBackPressed();
            }
        }
    }

    private void startLocating() {
        // On every path that starts locating, the client is initialised before locating starts.
        LocationEngine.getInstance().initLocationClient();
        LocationEngine.getInstance().startLocating();
    }

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(type == 1 ? "附近的人" : "新人");
        findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_right).setEnabled(true);
        ((TextView) findViewById(R.id.tv_right)).setText("筛选");
        findViewById(R.id.tv_right).setOnClickListener(clickListener);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter also gets type, and setFriends receives displayList itself, the list that is
        // later refilled in place.
        adapter = new FriendsAdapter(NearPeopleActivity.this, type);
        adapter.setFriends(displayList);

        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        noPeopleView = findViewById(R.id.no_people_view);
        mainContent = findViewById(R.id.main_content);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    NearPeopleActivity.this.finish();
                    break;
                case R.id.tv_right:
                    showFilterDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void showFilterDialog() {
        if (filterDialog == null) {
            // Item positions 0, 1 and 2 show male, female and all users; any other position leaves
            // the list unchanged but still closes the dialog.
            filterDialog = DialogUtils.generateListDialog(this, Arrays.asList(getResources().getStringArray(R.array.friends_filter_array)), "筛选", new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            displayList.clear();
                            displayList.addAll(maleUsers);
                            adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            displayList.clear();
                            displayList.addAll(femaleUsers);
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            displayList.clear();
                            displayList.addAll(allUsers);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }

                    // filterDialog is already assigned by the time an item can be clicked, so this
                    // reference is set.
                    filterDialog.dismiss();
                }
            });
        }
        // Showing again reuses the same dialog, and with it the item handler created on the first
        // call.
        filterDialog.show();
    }

}
