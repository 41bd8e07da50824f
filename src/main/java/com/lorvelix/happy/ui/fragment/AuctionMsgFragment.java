/*
 * Lists auction notification messages inside the BaseMessageFragment framework, with a
 * NotifyListPresenter acting as the pager. The presenter sends results back through showItems,
 * onEmpty and loadRange, and handler messages are passed on to it. Here initData builds the
 * adapter and createAdapter builds the presenter. A long press offers a menu whose first entry
 * removes the row locally and marks the message read through the presenter. While started, the
 * fragment sets NotificationHelper.skipKey and cancels the pending "goods_notify_0" notification.
 * Stopping clears skipKey.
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
import com.lorvelix.happy.adapter.AuctionMsgAdapter;
import com.lorvelix.happy.adapter.ChatAdapter;
import com.lorvelix.happy.messages.presenter.NotifyListPresenter;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.NotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuctionMsgFragment extends BaseMessageFragment<BaseNotifyMsg> {
    private Dialog listDialog;

    public static AuctionMsgFragment newInstance(boolean lazyLoad) {
        AuctionMsgFragment f = new AuctionMsgFragment();
        Bundle b = new Bundle();
        // Stored in the fragment arguments, which the framework keeps when the fragment is
        // recreated.
        b.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void initData() {
        // The adapter is given the host activity, cast to QDActivity.
        adapter = new AuctionMsgAdapter((QDActivity) getActivity());
    }

    @Override
    protected void createAdapter() {
        // The presenter is given this fragment as its view, along with 0.
        pager = new NotifyListPresenter(this, 0);
    }

    @Override
    protected void onMessage(Message msg) {
        pager.onMessage(msg);
    }

    @Override
    public void showItems(ArrayList<BaseNotifyMsg> items) {
        ((AuctionMsgAdapter) adapter).setMessages(items);
        adapter.notifyDataSetChanged();
        updateEmptyTip(getString(R.string.auction));
    }

    @Override
    public void onEmpty() {
        // Reports one row inserted at position 0, rebinds every row, then scrolls back to the top.
        adapter.notifyItemRangeInserted(0, 1);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        recyclerView.smoothScrollToPosition(0);
        updateEmptyTip(getString(R.string.auction));
    }

    @Override
    public void loadRange(int start, int count) {
        // Reports count new rows starting at start. The reset of loadingMore, the progress dialog
        // and the empty tip is posted to the RecyclerView, so it runs on the UI thread after the
        // insert is handled.
        adapter.notifyItemRangeInserted(start, count);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadingMore = false;
                dismissProgressDialog();
                updateEmptyTip(getString(R.string.auction));
            }
        });
    }

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);

        ((AuctionMsgAdapter) adapter).setOnItemLongClickListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, Object source) {
                List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                // The row's position is read when the menu opens, and the delete action uses that
                // saved value.
                final int p = holder.getAdapterPosition();
                listDialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choice 0 of long_click_items_msg removes the message. Any other choice
                        // only closes the menu.
                        if (position == 0) {
                            listDialog.dismiss();
                            // The message leaves the adapter's list before the notifications are
                            // sent. Rows from p to the end are rebound so they shift up: with 5
                            // rows and p = 2, the count becomes 4 and rows 2 and 3 are rebound.
                            BaseNotifyMsg message = ((AuctionMsgAdapter) adapter).getMessages().remove(p);
                            adapter.notifyItemRemoved(p);
                            adapter.notifyItemRangeChanged(p, adapter.getItemCount() - p);
                            ((NotifyListPresenter) pager).markRead(message);
                            updateEmptyTip(getString(R.string.auction));
                        } else {
                            listDialog.dismiss();
                        }
                    }
                });
                listDialog.show();
            }
        });
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // While this screen is shown, skipKey names its notification key, and any notification
        // with that key and id 0 is cancelled.
        NotificationHelper.skipKey = "goods_notify_0";
        NotificationHelper.getInstance().cancelNotification("goods_notify_0", 0);
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        NotificationHelper.skipKey = null;
    }
}
