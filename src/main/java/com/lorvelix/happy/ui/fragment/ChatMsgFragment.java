package com.lorvelix.happy.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.ChatAdapter;
import com.lorvelix.happy.adapter.ChatMsgAdapter;
import com.lorvelix.happy.presenter.ListPresenter;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Conversation list of the chat tab, shown with ChatMsgAdapter. All mailboxes load at once, sorted
 * by MailBox order, and load again when a one-to-one or group message arrives.
 */
public class ChatMsgFragment extends BaseMessageFragment<MailBox> {

    private Dialog listDialog;

    public static ChatMsgFragment newInstance(boolean lazyLoad) {
        ChatMsgFragment f = new ChatMsgFragment();
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initData() {
        adapter = new ChatMsgAdapter((QDActivity) getActivity());
    }

    @Override
    protected void createAdapter() {
        pager = new ListPresenter<MailBox>() {
            ArrayList<MailBox> boxes;

            @Override
            public void loadFirst() {
                new BackgroundTask() {
                    @Override
                    protected void doInBackground() {
                        boxes = new ArrayList<>(MailBoxDAO.queryAll());
                        Collections.sort(boxes);
                    }

                    @Override
                    protected void onTimeout() {
                        super.onTimeout();
                        showItems(boxes);
                    }
                }.submit();
            }

            @Override
            public void loadMore() {
            }

            @Override
            public void remove(Object msg) {
                final MailBox box = (MailBox) msg;
                new BackgroundTask() {
                    @Override
                    protected void doInBackground() {
                        MailBoxDAO.deleteMailBox(box.mail_id, box.mail_type);
                    }
                }.submit();
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public void onMessage(Message msg) {
                if (msg.what == 260 || msg.what == 262) {
                    loadFirst();
                }
            }
        };
    }

    @Override
    protected void onMessage(Message msg) {
        pager.onMessage(msg);
    }

    @Override
    public void showItems(ArrayList<MailBox> items) {
        ((ChatMsgAdapter) adapter).setBoxes(items);
        adapter.notifyDataSetChanged();
        updateEmptyTip(getString(R.string.str_chat));
    }

    @Override
    public void onEmpty() {
        updateEmptyTip(getString(R.string.str_chat));
    }

    @Override
    public void loadRange(int start, int count) {
        adapter.notifyItemRangeInserted(start, count);
    }

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);

        ((ChatMsgAdapter) adapter).setOnItemLongClickListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, Object source) {
                List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // A 260/262 message while the dialog is open reloads and re-sorts the list, so
                // the pressed conversation is looked up again by its id and type.
                final MailBox pressed = ((ChatMsgAdapter) adapter).getBoxes().get(position);
                listDialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        listDialog.dismiss();
                        // Entry 0 deletes the conversation; the other entry only closes the dialog.
                        if (which == 0) {
                            ArrayList<MailBox> boxes = ((ChatMsgAdapter) adapter).getBoxes();
                            for (int i = 0; i < boxes.size(); i++) {
                                MailBox box = boxes.get(i);
                                if (TextUtils.equals(box.mail_id, pressed.mail_id) && box.mail_type == pressed.mail_type) {
                                    boxes.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    adapter.notifyItemRangeChanged(i, adapter.getItemCount() - i);
                                    pager.remove(box);
                                    break;
                                }
                            }
                            updateEmptyTip(getString(R.string.str_chat));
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
        ProtocolHandlers.getInstance().messageNotifier.addHandler(handler);
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        ProtocolHandlers.getInstance().messageNotifier.removeHandler(handler);
    }
}
