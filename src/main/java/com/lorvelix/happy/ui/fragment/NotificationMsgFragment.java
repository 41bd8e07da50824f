/*
 * Shows notification messages in a RecyclerView, with NotificationAdapter holding the list and
 * NotifyListPresenter feeding it. Incoming Messages go to the presenter through onMessage. The
 * presenter calls back into showItems, onEmpty and loadRange, and each of these notifies the
 * adapter and refreshes the empty tip. A long press opens a list dialog whose first entry deletes
 * the message from both the adapter and the presenter. While the fragment is started, it sets
 * NotificationHelper.skipKey and cancels notification 3 under the key goods_notify_3, and it
 * clears the key again on stop.
 */
package com.lorvelix.happy.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.ChatAdapter;
import com.lorvelix.happy.adapter.NotificationAdapter;
import com.lorvelix.happy.messages.presenter.NotifyListPresenter;
import com.lorvelix.util.NotificationHelper;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationMsgFragment extends BaseMessageFragment<BaseNotifyMsg> {

    private Dialog dialog;

    @Override
    protected void initData() {
        // Later methods cast adapter to NotificationAdapter to read and replace its message list,
        // so it must stay that type.
        adapter = new NotificationAdapter((QDActivity) getActivity());
    }

    @Override
    protected void createAdapter() {
        pager = new NotifyListPresenter(this, 3);
    }

    @Override
    protected void onMessage(Message msg) {
        pager.onMessage(msg);
    }

    @Override
    public void showItems(ArrayList<BaseNotifyMsg> items) {
        ((NotificationAdapter)adapter).setMessages(items);
        adapter.notifyDataSetChanged();
        updateEmptyTip(getString(R.string.notification));
    }

    @Override
    public void onEmpty() {
        // One row is announced as inserted at position 0, then every row is rebound and the list
        // scrolls to the top so the first row is visible.
        adapter.notifyItemRangeInserted(0, 1);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        recyclerView.smoothScrollToPosition(0);
        updateEmptyTip(getString(R.string.notification));
    }

    @Override
    public void loadRange(int begin, int count) {
        adapter.notifyItemRangeInserted(begin, count);
        // Dismissing the progress dialog and clearing loadingMore are posted to the RecyclerView's
        // queue, so they run after this call returns rather than inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                loadingMore = false;
            }
        });
        updateEmptyTip(getString(R.string.notification));
    }

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        ((NotificationAdapter) adapter).setListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, Object item) {
                List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                // The item is kept when the menu opens and its position is looked up when an entry is chosen.
                final Object clickedItem = item;
                dialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        if (which == 0){
                            dialog.dismiss();
                            // indexOf compares by equals; if the message is no longer in the list
                            // it returns -1, and the early return leaves everything untouched.
                            final int position = ((NotificationAdapter) adapter).getMessages().indexOf(clickedItem);
                            if (position < 0) {
                                return;
                            }
                            BaseNotifyMsg msgRemove = ((NotificationAdapter) adapter).getMessages().remove(position);
                            //UI上删除消息
                            adapter.notifyItemRemoved(position);
                            // Rows after the removed one shift up, so they are rebound; removing
                            // position 2 with 5 items left rebinds positions 2 to 4, a count of 3.
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                            // The same removed object is passed to the presenter only after the
                            // adapter has been updated.
                            pager.remove(msgRemove);
                            updateEmptyTip(getString(R.string.notification));
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    public static NotificationMsgFragment newInstance(boolean lazyLoad) {
        NotificationMsgFragment recentChatFragment = new NotificationMsgFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        recentChatFragment.setArguments(bundle);
        return recentChatFragment;
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // The key is set before the cancel and stays set until onFragmentStopLazy2 clears it.
        NotificationHelper.skipKey = "goods_notify_3";
        NotificationHelper.getInstance().cancelNotification("goods_notify_3", 3);
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        NotificationHelper.skipKey = null;
    }
}
