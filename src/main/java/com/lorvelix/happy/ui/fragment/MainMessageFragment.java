package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.messages.presenter.MainMessagePresenter;
import com.lorvelix.happy.presenter.MessageListener;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.util.NotificationHelper;

public class MainMessageFragment extends LazyFragment implements View.OnClickListener {
    @AndroidView(R.id.tv_auction)
    private TextView auctionTab;
    @AndroidView(R.id.tv_chat)
    private TextView chatTab;
    @AndroidView(R.id.tv_comment)
    private TextView commentTab;
    @AndroidView(R.id.tv_notification)
    private TextView notificationTab;
    @AndroidView(R.id.iv_spot_notification)
    private ImageView notificationSpot;
    @AndroidView(R.id.iv_spot_auction)
    private ImageView auctionSpot;
    @AndroidView(R.id.tv_chat_msg_number)
    private TextView chatBadge;
    @AndroidView(R.id.tv_comment_msg_number)
    private TextView commentBadge;

    @AndroidView(R.id.msg_viewpager)
    private ViewPager messagePager;

    private FragmentAdapter pagerAdapter;

    private int chatCount;
    private int commentCount;
    private int notificationCount;
    private int auctionCount;
    private MessageListener msgController;

    int currentPosition;
    String pendingNotifyAction;

    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 801:
                    msgController.onMessage(msg);
                    break;
                case 260:
                case 262:
                    if (currentPosition != 1) {
                        chatCount++;
                        if (chatBadge.getVisibility() != View.VISIBLE)
                            chatBadge.setVisibility(View.VISIBLE);
                        chatBadge.setText(chatCount + "");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main_message, null, false);
        setContentView(view);
        QDActivity activity = (QDActivity) getActivity();

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.fl_main).getLayoutParams();
        lp.setMargins(0, activity.getTintManager().getConfig().getStatusBarHeight(), 0, 0);

        AndroidAutowire.autowireFragment(this, MainMessageFragment.class, view, getActivity());
        setupPager();
        msgController = new MainMessagePresenter(this);

    }

    private void setupPager() {
        pagerAdapter = new FragmentAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(AuctionMsgFragment.newInstance(true));
        pagerAdapter.addFragment(ChatMsgFragment.newInstance(true));
        pagerAdapter.addFragment(CommentMsgFragment.newInstance(true));
        pagerAdapter.addFragment(NotificationMsgFragment.newInstance(true));
        messagePager.setAdapter(pagerAdapter);
        messagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        messagePager.setCurrentItem(0);

        auctionTab.setSelected(true);
        auctionSpot.setVisibility(View.GONE);

        auctionTab.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        commentTab.setOnClickListener(this);
        notificationTab.setOnClickListener(this);
    }

    private void selectPage(int position) {
        currentPosition = position;
        auctionCount = chatCount = commentCount = notificationCount = 0;
        msgController.onStart();
        clearTabSelection();
        switch (position) {
            case 0:
                auctionCount = 0;
                auctionTab.setSelected(true);
                auctionSpot.setVisibility(View.GONE);
                break;
            case 1:
                chatCount = 0;
                chatTab.setSelected(true);
                chatBadge.setVisibility(View.GONE);
                break;
            case 2:
                commentCount = 0;
                commentTab.setSelected(true);
                commentBadge.setVisibility(View.GONE);
                break;
            case 3:
                notificationCount = 0;
                notificationTab.setSelected(true);
                notificationSpot.setVisibility(View.GONE);
                break;
        }
    }

    // msgType: 0 = auction, 1 = chat, 2 = comment, 3 = notification
    public void updateBadge(int msgType, int msgCount) {
        if (msgType != currentPosition)
            switch (msgType) {
                case 0:
                    auctionCount += msgCount;
                    if (auctionCount > 0) {
                        auctionSpot.setVisibility(View.VISIBLE);
                    } else {
                        auctionSpot.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    chatCount += msgCount;
                    if (chatCount <= 0) {
                        chatBadge.setVisibility(View.GONE);
                    } else if (chatCount <= 99) {
                        chatBadge.setVisibility(View.VISIBLE);
                        chatBadge.setText(chatCount + "");
                    } else if (chatCount > 99) {
                        chatBadge.setVisibility(View.VISIBLE);
                        chatBadge.setText("99");
                    }
                    break;
                case 2:
                    commentCount += msgCount;
                    if (commentCount <= 0) {
                        commentBadge.setVisibility(View.GONE);
                    } else if (commentCount <= 99) {
                        commentBadge.setVisibility(View.VISIBLE);
                        commentBadge.setText(commentCount + "");
                    } else if (commentCount > 99) {
                        commentBadge.setVisibility(View.VISIBLE);
                        commentBadge.setText("99");
                    }
                    break;
                case 3:
                    notificationCount += msgCount;
                    if (notificationCount > 0) {
                        notificationSpot.setVisibility(View.VISIBLE);
                    } else {
                        notificationSpot.setVisibility(View.GONE);
                    }
                    break;
            }
    }


    private void clearTabSelection() {
        auctionTab.setSelected(false);
        chatTab.setSelected(false);
        commentTab.setSelected(false);
        notificationTab.setSelected(false);
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        GoodsMsgEngine.getInstance().registerHandler(eventHandler);
        ProtocolHandlers.getInstance().messageHandler.register(eventHandler);
        ProtocolHandlers.getInstance().messageNotifier.register(eventHandler);
        chatCount = commentCount = notificationCount = auctionCount = 0;
        msgController.onStart();
        if (!TextUtils.isEmpty(pendingNotifyAction)) {
            NotificationHelper.skipKey = pendingNotifyAction;
            if (NotificationHelper.skipKey.equals("goods_notify_0")) {
                NotificationHelper.getInstance().cancelNotification("goods_notify_0", 0);
            } else if (NotificationHelper.skipKey.equals("goods_notify_2")) {
                NotificationHelper.getInstance().cancelNotification("goods_notify_2", 2);
            } else if (NotificationHelper.skipKey.equals("goods_notify_3")) {
                NotificationHelper.getInstance().cancelNotification("goods_notify_3", 3);
            }
        }
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        GoodsMsgEngine.getInstance().unregisterHandler(eventHandler);
        ProtocolHandlers.getInstance().messageHandler.unregister(eventHandler);
        ProtocolHandlers.getInstance().messageNotifier.unregister(eventHandler);
        if (!TextUtils.isEmpty(NotificationHelper.skipKey)) {
            if (NotificationHelper.skipKey.equals("goods_notify_0")
                    || NotificationHelper.skipKey.equals("goods_notify_2")
                    || NotificationHelper.skipKey.equals("goods_notify_3")) {
                pendingNotifyAction = String.copyValueOf(NotificationHelper.skipKey.toCharArray());
                NotificationHelper.skipKey = null;
            }
        } else {
            pendingNotifyAction = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment:
                if (currentPosition != 2) {
                    messagePager.setCurrentItem(2);
                }
                break;
            case R.id.tv_auction:
                if (currentPosition != 0) {
                    messagePager.setCurrentItem(0);
                }
                break;
            case R.id.tv_chat:
                if (currentPosition != 1) {
                    messagePager.setCurrentItem(1);
                }
                break;
            case R.id.tv_notification:
                if (currentPosition != 3) {
                    messagePager.setCurrentItem(3);
                }
                break;
        }
    }
}
