/*
 * Shows the room-entry screen, with three sections of rooms filled by three separate requests and
 * a search box that opens a room by its number. loadRooms reads the user's own room id from the
 * session into ownRoomId; the title-bar handler in onClick reads it again to choose between a
 * warning dialog and the purchase web page. The requests are not ordered against each other, and
 * each callback calls its own adapter method. A search that finds a room opens GameRoomActivity
 * with the first match's room_id; any other outcome shows a not-found dialog.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.adapter.RoomSectionAdapter;
import com.lorvelix.network.http.data.GameRequest;
import com.lorvelix.network.http.data.result.RoomInfoListResult;
import com.lorvelix.network.http.data.result.RoomResponseData;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.urls.UrlConfig;

public class EntryGameRoomActivity extends QDActivity implements View.OnClickListener {

    private EditText searchInput;
    private RecyclerView roomList;
    private RoomSectionAdapter roomAdapter;
    private Dialog buyRoomDialog;
    private Dialog notFoundDialog;

    /**
     * 0 means the user owns no room. It is set in loadRooms from the session at load time and read
     * when the title-bar button is clicked.
     */
    private long ownRoomId;

    public static void start(Context context) {
        Intent intent = new Intent(context, EntryGameRoomActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_fbcf27));
        setStatusBarWhiteMode();
        setContentView(R.layout.activity_entry_game_room);
        initTitleBar();
        searchInput = (EditText) findViewById(R.id.edit_search_room);
        findViewById(R.id.tv_search_room).setOnClickListener(this);
        roomList = (RecyclerView) findViewById(R.id.recyclerview);
        roomList.setLayoutManager(new LinearLayoutManager(this));
        roomAdapter = new RoomSectionAdapter(this);
        roomList.setAdapter(roomAdapter);
        loadRooms();
    }

    /**
     * Sends up to three requests at once with no ordering between them. A null response is
     * ignored, so a failed section stays empty without any message.
     */
    private void loadRooms() {
        ownRoomId = UserSession.getUserInfo().own_room_id;
        // The own-room request is skipped entirely when the user has no room.
        if (ownRoomId != 0) {
            new GameRequest().fetchRoomByJid(String.valueOf(ownRoomId), new UICallBack() {
                @Override
                public void onUICallBack(Object object) {
                    handleResult((RoomResponseData) object);
                }

                public void handleResult(RoomResponseData roomResponseData) {
                    if (roomResponseData == null) {
                        return;
                    }
                    RoomInfoListResult infoListResult = roomResponseData.room_list;
                    // Only the first returned room goes to the top slot, and only when the list
                    // has at least one entry.
                    if (roomResponseData.isSuccess() && infoListResult.infos != null && infoListResult.infos.size() > 0) {
                        roomAdapter.addTopRoom(infoListResult.infos.get(0));
                    }
                }
            });
        }
        new GameRequest().fetchRoomsByOffset(0, 5, new UICallBack() {
            @Override
            public void onUICallBack(Object object) {
                handleResult((RoomResponseData) object);
            }

            public void handleResult(RoomResponseData roomResponseData) {
                if (roomResponseData == null) {
                    return;
                }
                RoomInfoListResult infoListResult = roomResponseData.room_list;
                // Unlike the top room, an empty but non-null list is still passed to the adapter.
                if (roomResponseData.isSuccess() && infoListResult.infos != null) {
                    roomAdapter.setFollowedRooms(infoListResult.infos);
                }
            }
        });
        new GameRequest().fetchRoomsPage(0, 5, new UICallBack() {
            @Override
            public void onUICallBack(Object object) {
                handleResult((RoomResponseData) object);
            }

            public void handleResult(RoomResponseData roomResponseData) {
                if (roomResponseData == null) {
                    return;
                }
                RoomInfoListResult infoListResult = roomResponseData.room_list;
                if (roomResponseData.isSuccess() && infoListResult.infos != null) {
                    roomAdapter.addRecentRooms(infoListResult.infos);
                }
            }
        });
    }

    /**
     * The right-hand title button is labeled as a buy action and routed to this activity's
     * onClick.
     */
    private void initTitleBar() {
        TextView right_tv = (TextView) findViewById(R.id.tv_right);
        TextView titl_tx = (TextView) findViewById(R.id.tv_title);
        right_tv.setTextColor(getResources().getColor(R.color.white));
        right_tv.setVisibility(View.VISIBLE);
        right_tv.setEnabled(true);
        right_tv.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        titl_tx.setText("进入房间");
        right_tv.setText("买房间");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                // One room per user: an owner gets an explanatory dialog instead of the purchase
                // page.
                if (ownRoomId != 0) {
                    showBuyRoomDialog("每个人只能有一个包间哦");
                } else {
                    WebViewActivity.start(this, UrlConfig.getRoomBuyUrl());
                }
                break;
            case R.id.tv_search_room:
                searchRoom();
                break;
        }
    }

    /**
     * Empty input shows a prompt through the same dialog used for the one-room rule. Any other
     * input goes to the server unparsed, after the keyboard is hidden.
     */
    private void searchRoom() {
        String roomIdStr = searchInput.getText().toString();
        if (TextUtils.isEmpty(roomIdStr)) {
            showBuyRoomDialog("请输入房间号");
        } else {
            SoftInputUtil.hideSoftInput(this, searchInput);
            showProgressDialog("");
            new GameRequest().fetchRoomByJid(roomIdStr, new UICallBack() {
                @Override
                public void onUICallBack(Object object) {
                    handleResult((RoomResponseData) object);
                }

                public void handleResult(RoomResponseData roomResponseData) {
                    dismissProgressDialog();
                    // Every link in the chain must be present and the list non-empty; any missing
                    // piece falls to the not-found dialog.
                    if (roomResponseData != null && roomResponseData.isSuccess() && roomResponseData.room_list != null && roomResponseData.room_list.infos != null && roomResponseData.room_list.infos.size() > 0) {
                        GameRoomActivity.start(EntryGameRoomActivity.this, roomResponseData.room_list.infos.get(0).room_id);
                    } else {
                        showNotFoundDialog();
                    }
                }
            });
        }
    }

    /**
     * Builds a new dialog on each call and stores it in the field, so the dismiss listener always
     * closes the most recently created one.
     */
    private void showBuyRoomDialog(String content) {
        buyRoomDialog = DialogUtils.generateBuyRoomDialog(this, content, R.drawable.illustration_bj_one, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyRoomDialog.dismiss();
            }
        });
        if (!buyRoomDialog.isShowing()) {
            buyRoomDialog.show();
        }
    }

    private void showNotFoundDialog() {
        // The message uses the search box text as it is when the response arrives, which may
        // differ from the text that was sent.
        notFoundDialog = DialogUtils.generateDialog(this, "找不到" + searchInput.getText().toString() + "房间，请重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notFoundDialog.dismiss();
            }
        });
        if (!notFoundDialog.isShowing()) {
            notFoundDialog.show();
        }
    }

}
