/*
 * A full-screen list of a room's fans, loaded page by page. onCreate sets the title, wires a
 * FriendsAdapter to the fans list and loads the first page. A scroll listener asks for more pages
 * as the user nears the end. loadFans is guarded by the loading and hasMore flags, so one request
 * at most is in flight, and paging stops after a short page.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.FriendsAdapter;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.result.RoomFansResult;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;

public class RoomFansDialog extends Dialog {

    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private RoomInfo roomInfo;
    private FriendsAdapter fansAdapter;
    private QDActivity activity;
    /**
     * All fans loaded so far; its size is the offset of the next page request.
     */
    private ArrayList<UserInfo> fans = new ArrayList<>();
    private RoomRequest fansRequest;
    /**
     * Cleared once a page returns fewer than 20 entries, which stops further requests.
     */
    private boolean hasMore = true;
    /**
     * True while a request is in flight; blocks repeat triggers from the scroll listener.
     */
    private boolean loading;

    public RoomFansDialog(Context context, RoomInfo roomInfo) {
        super(context, R.style.FullScreenDialog);
        this.roomInfo = roomInfo;
        activity = (QDActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_room_fans);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ((TextView)findViewById(R.id.tv_title)).setText(roomInfo.room_id+"包间的粉丝");

        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        fansAdapter = new FriendsAdapter(activity, 0);
        fansAdapter.setFriends(fans);
        recyclerView.setAdapter(fansAdapter);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Another page is requested while scrolling down once the last visible row
                // is within 3 of the end.
                if(dy > 0){
                    // Example: with 40 rows loaded, scrolling down to row 37 or beyond asks for
                    // the next page.
                    int last = layoutManager.findLastVisibleItemPosition();
                    if(last >= layoutManager.getItemCount() - 3){
                        loadFans();
                    }
                }
            }
        });
        loadFans();
    }

    private void loadFans(){
        if(loading || !hasMore){
            return ;
        }
        loading = true;
        RoomRequest fansRequest = getFansRequest();
        // Requests 20 fans starting at the current count; after two full pages the offset is 40.
        fansRequest.getRoomFans(roomInfo.room_id, fans.size(), 20, new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                handleResult((RoomFansResult)result);
            }

            public void handleResult(RoomFansResult result){
                // Reset before the result is checked, so a failed request can be retried by the
                // next scroll; hasMore is left unchanged on failure.
                loading = false;
                if(result == null || !result.isSuccess()){
                    return ;
                }else{
                    int size = result.roomFans.fans.size();
                    // Exactly 20 means more may follow; a page of 12 after 40 rows stops paging at
                    // 52.
                    if(size == 20){
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                    for(int i = 0; i < result.roomFans.fans.size(); i++){
                        // Each entry's userinfo is appended to the list handed to the adapter,
                        // then the adapter is notified.
                        fans.add(result.roomFans.fans.get(i).userinfo);
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Creates the RoomRequest once and reuses it for later pages.
     */
    private RoomRequest getFansRequest(){
        if(fansRequest == null){
            fansRequest = new RoomRequest();
        }
        return fansRequest;
    }
}
