/*
 * Shows a list of notification messages through an AuctionMsgAdapter, fed by a
 * NotifyListPresenter. The presenter receives the Handler messages forwarded here and calls back
 * into showItems, onEmpty and loadRange. A long press opens a list dialog. Its first entry removes
 * the pressed message from the adapter and has the presenter mark it read. While the fragment is
 * started, NotificationHelper.skipKey holds this list's notification key and any notification
 * under that key is cancelled; stopping the fragment clears the key.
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
import com.lorvelix.util.NotificationHelper;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentMsgFragment extends BaseMessageFragment<BaseNotifyMsg> {

    private Dialog listDialog;

    @Override
    protected void initData() {
        // initData builds the adapter and createAdapter builds the presenter. Every callback below
        // dereferences and casts these shared fields, so both must be set before messages or list
        // updates arrive.
        adapter = new AuctionMsgAdapter((QDActivity) getActivity());
    }

    @Override
    protected void createAdapter() {
        pager = new NotifyListPresenter(this, 2);
    }

    @Override
    protected void onMessage(Message message) {
        pager.onMessage(message);
    }

    @Override
    public void showItems(ArrayList list) {
        ((AuctionMsgAdapter) adapter).setMessages(list);
        // showItems replaces the whole list, so every row is rebound rather than a range.
        adapter.notifyDataSetChanged();
        updateEmptyTip(getString(R.string.comment));
    }

    @Override
    public void onEmpty() {
        // Tells the adapter one row appeared at the top, rebinds every row so positions are
        // refreshed, and then scrolls up to show it.
        adapter.notifyItemRangeInserted(0, 1);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        recyclerView.smoothScrollToPosition(0);
        updateEmptyTip(getString(R.string.comment));
    }

    @Override
    public void loadRange(int start, int count) {
        adapter.notifyItemRangeInserted(start, count);
        // Resetting loadingMore is posted to the RecyclerView, so it runs on a later turn of the
        // UI loop after this method returns, not inside this call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                loadingMore = false;
            }
        });
        updateEmptyTip(getString(R.string.comment));
    }

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);

        ((AuctionMsgAdapter) adapter).setOnItemLongClickListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder itemView, Object obj) {
                final List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                // The message is taken at long-press time and looked up again after the dialog
                // closes, so rows added while the dialog is open do not change which row is removed.
                final int pressed = itemView.getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to an adapter row, so there is
                // no message to act on.
                if (pressed == RecyclerView.NO_POSITION) {
                    return;
                }
                final Object pressedMsg = ((AuctionMsgAdapter) adapter).getMessages().get(pressed);
                listDialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        if (pos == 0) {
                            listDialog.dismiss();

                            // indexOf returns -1 when the message has left the list meanwhile, for
                            // example after showItems replaced it, and the removal is then
                            // skipped.
                            final int position = ((AuctionMsgAdapter) adapter).getMessages().indexOf(pressedMsg);
                            if (position < 0) {
                                return;
                            }
                            BaseNotifyMsg notifyMsg = ((AuctionMsgAdapter) adapter).getMessages().remove(position);
                            adapter.notifyItemRemoved(position);
                            // Rows after the removed one shift up, so they are rebound. Removing
                            // index 2 from five items leaves four, and the changed range is (2,
                            // 2).
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                            ((NotifyListPresenter) pager).markRead(notifyMsg);
                            updateEmptyTip(getString(R.string.comment));
                        } else {
                            listDialog.dismiss();
                        }
                    }
                });
                listDialog.show();
            }
        });

    }

    public static CommentMsgFragment newInstance(boolean lazyLoad) {
        CommentMsgFragment f = new CommentMsgFragment();

        Bundle args = new Bundle();
        // The framework keeps a fragment's arguments bundle when it recreates the fragment, so the
        // flag is stored there instead of in a field.
        args.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // skipKey holds this key only between this start and the matching stop below.
        NotificationHelper.skipKey = "goods_notify_2";
        NotificationHelper.getInstance().cancelNotification("goods_notify_2", 2);
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        NotificationHelper.skipKey = null;
    }
}
