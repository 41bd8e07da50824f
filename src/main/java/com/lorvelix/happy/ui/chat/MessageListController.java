/*
 * Shows chat messages in a lazily inflated RecyclerView that slides in from and out to the bottom
 * over 200 ms. addMessage appends to msgList, notifies the adapter and scrolls to the new last
 * item, and a search key set before or after inflation reaches the adapter as its current jid.
 */
package com.lorvelix.happy.ui.chat;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.callback.ItemListener;
import com.lorvelix.common.prefs.AnimationUtil;
import com.lorvelix.game.data.CommonShowMsg;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.CommonMsgAdapter;
import com.lorvelix.ui.base.LazyInflateView;

import java.util.ArrayList;
import java.util.List;

public class MessageListController extends LazyInflateView<ItemListener>{

    private RecyclerView recyclerView;

    private CommonMsgAdapter adapter;

    private List<CommonShowMsg> msgList = new ArrayList<>();

    private String searchKey;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_msg_list, parent, false);
    }

    @Override
    protected void onViewCreated() {
        setClickEnabled(false);
        recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerview);
        adapter = new CommonMsgAdapter((Activity)context, msgList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Applies a key that was set before the view existed.
        if(!TextUtils.isEmpty(searchKey)){
            adapter.setCurrentJid(searchKey);
        }
    }

    @Override
    protected void onShow() {
        AnimationUtil.showFromBottom(contentView, 200, View.VISIBLE);
    }

    @Override
    protected void onHide() {
        AnimationUtil.hideToBottom(contentView, 200, 0);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Ignored until the view has been created.
     */
    public void setContentHeight(int height){
        if(contentView != null){
            contentView.getLayoutParams().height = height;
            contentView.requestLayout();
        }
    }

    /**
     * Needs onViewCreated to have run, since adapter and recyclerView are created there.
     */
    public void addMessage(CommonShowMsg msg){
        msgList.add(msg);
        adapter.notifyMessageAdded();
        recyclerView.smoothScrollToPosition(msgList.size() - 1);
    }

    public void setSearchKey(String key){
        searchKey = key;
        if(adapter != null)
            adapter.setCurrentJid(searchKey);
    }
}
