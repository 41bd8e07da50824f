package com.lorvelix.happy.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.ChatAdapter;
import com.lorvelix.happy.adapter.ChatBoxAdapter;
import com.lorvelix.happy.messages.presenter.MainMessagePresenter;
import com.lorvelix.happy.ui.activity.SysNotifyActivity;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.session.MailBoxCache;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.view.DialogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Messages tab: the system notices entry above the conversation list. The list is held in
 * MailBoxCache and loads again on every start and whenever a message or mailbox update arrives.
 */
public class ChatBoxFragment extends LazyFragment implements View.OnClickListener {

    @AndroidView(R.id.ll_sys_notify)
    private View sysNotifyView;
    @AndroidView(R.id.iv_spot_sys_notify)
    private ImageView sysNotifySpot;
    @AndroidView(R.id.recyclerview_chatbox)
    private RecyclerView boxRecycler;
    @AndroidView(R.id.tv_empty_tip)
    private TextView emptyTipText;

    private ChatBoxAdapter adapter;
    private List<MailBox> boxes = MailBoxCache.getInstance().getMailBoxes();
    private Dialog listDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 260:
                case 262:
                case 264:
                case 801:
                    loadBoxes();
                    break;
            }
        }
    };

    /**
     * The notify message types of a category; 1 is the system notices. One table with
     * MainMessagePresenter.getMsgTypes.
     */
    public static int[] getIdsForType(int type) {
        return MainMessagePresenter.getMsgTypes(type);
    }

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_chat_box, null, false);
        setContentView(view);

        getContentView().setPadding(0, ((QDActivity) getActivity()).getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        AndroidAutowire.autowireFragment(this, ChatBoxFragment.class, view, getActivity());

        sysNotifyView.setOnClickListener(this);
        adapter = new ChatBoxAdapter((QDActivity) getActivity());
        adapter.setBoxes(boxes);
        adapter.setOnItemLongClickListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, Object source) {
                List<String> items = Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg));
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final MailBox box = boxes.get(position);
                listDialog = DialogUtils.generateListDialog(getActivity(), items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        listDialog.dismiss();
                        // Entry 0 deletes the conversation; the other entry only closes the dialog.
                        if (which == 0) {
                            int current = indexOfBox(box);
                            if (current >= 0) {
                                deleteBox(current);
                            }
                        }
                    }
                });
                listDialog.show();
            }
        });
        boxRecycler.setAdapter(adapter);
        boxRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        ProtocolHandlers.getInstance().messageHandler.addHandler(handler);
        ProtocolHandlers.getInstance().messageNotifier.addHandler(handler);
        ProtocolHandlers.getInstance().mailBoxHandler.addHandler(handler);
        GoodsMsgEngine.getInstance().addHandler(handler);
        loadBoxes();
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        ProtocolHandlers.getInstance().messageHandler.removeHandler(handler);
        ProtocolHandlers.getInstance().messageNotifier.removeHandler(handler);
        ProtocolHandlers.getInstance().mailBoxHandler.removeHandler(handler);
        GoodsMsgEngine.getInstance().removeHandler(handler);
    }

    private void loadBoxes() {
        new BackgroundTask() {
            List<MailBox> loaded;
            int sysUnread;

            @Override
            protected void doInBackground() {
                loaded = MailBoxDAO.queryAll();
                Collections.sort(loaded);
                sysUnread = new NotifyMsgDAO().queryMsgCountByMsgTypesAndState(getIdsForType(1), false);
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                boxes.clear();
                boxes.addAll(loaded);
                adapter.notifyDataSetChanged();
                sysNotifySpot.setVisibility(sysUnread > 0 ? View.VISIBLE : View.GONE);
                updateEmptyTip();
            }
        }.submit();
    }

    private void deleteBox(int position) {
        final MailBox box = boxes.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
        updateEmptyTip();
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                MailBoxDAO.deleteMailBox(box.mail_id, box.mail_type);
            }
        }.submit();
    }

    private int indexOfBox(MailBox target) {
        for (int i = 0; i < boxes.size(); i++) {
            MailBox b = boxes.get(i);
            if (TextUtils.equals(b.mail_id, target.mail_id) && b.mail_type == target.mail_type) {
                return i;
            }
        }
        return -1;
    }

    private void updateEmptyTip() {
        if (boxes.isEmpty()) {
            emptyTipText.setVisibility(View.VISIBLE);
            emptyTipText.setText(getString(R.string.cur_empty, getString(R.string.str_chat)));
        } else {
            emptyTipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sys_notify:
                startActivity(new Intent(getActivity(), SysNotifyActivity.class));
                break;
        }
    }
}
