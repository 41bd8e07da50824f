/*
 * Hosts the app's five-tab home screen: a ViewPager of game, discovery, chat box, friend and mine
 * fragments, driven by a row of tab TextViews that share one index with the pages. Intents that
 * arrive at creation or through onNewIntent can open a deep-linked room, a tab, the system
 * notification screen or a chat. A receiver registered in onCreate and removed in onDestroy turns
 * in-app broadcasts into actions such as friend requests, room invites, shares and update prompts.
 * The message-tab badge is recomputed in background work by refreshBadges on resume, on each
 * context message and whenever a tab other than the message tab is selected.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.ChatBoxFragment;
import com.lorvelix.happy.ui.fragment.DiscoveryFragment;
import com.lorvelix.happy.ui.fragment.FriendFragment;
import com.lorvelix.happy.ui.fragment.GameFragment;
import com.lorvelix.happy.ui.fragment.MineFragment;
import com.lorvelix.happy.ui.model.ModuleConfigManager;
import com.lorvelix.happy.ui.model.VersionUpdateManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.game.data.ShareData;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends QDActivity {

    /**
     * HOME and MSG are indexes into both fragments and tabViews, so MSG (2) is the chat box page
     * and the tab_notify tab.
     */
    private static final int HOME = 0;
    private static final int MSG = 2;
    private ImageView spotHome;
    private ImageView spotFind;
    private ImageView spotMsg;
    private ImageView spotMine;
    private TextView msgBadge;
    private TextView mineBadge;
    /**
     * Written by the background part of refreshBadges and read when its result is applied to the
     * badge views.
     */
    private int unreadCount;
    private boolean hasNotify;

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private FragmentAdapter pagerAdapter;

    private ArrayList<TextView> tabViews;
    /**
     * Starts at -1 so that the first selectTab call always passes its "already selected" check.
     */
    private int currentTab = -1;
    private Dialog verDialog;

    /**
     * Created when the activity is constructed, so it delivers on that thread's looper; onCreate
     * adds it to the goods engine and four protocol notifiers. Message code 4185 selects the tab
     * given in arg1, code 4194 shows the mine badge, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4185:
                    selectTab(msg.arg1);
                    break;
                case 4194:
                    mineBadge.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_friend_msg");
        filter.addAction("invite");
        filter.addAction("chat");
        filter.addAction("error_msg");
        filter.addAction("invoke_friend_msg");
        filter.addAction("profile");
        filter.addAction("restar_game");
        filter.addAction("share");
        filter.addAction("ver_error_msg");
        // The app's own processes send these; other apps can't.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
        setContentView(R.layout.activity_main);
        //处理scheme跳转
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            handleSchemeUri(getIntent().getData());
        }

        getTintManager().setStatusBarTintColor(0);
        setStatusBarWhiteMode();

        initSpotViews();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With five pages, a limit of 4 keeps every fragment alive, whichever page is shown.
        viewPager.setOffscreenPageLimit(4); //预加载页面个数
        fragments = new ArrayList<>();
        // This order must match tabViews below, because selectTab uses one index for both the tab
        // list and the pager.
        fragments.add(new GameFragment());
        fragments.add(new DiscoveryFragment());

        fragments.add(new ChatBoxFragment());
        fragments.add(new FriendFragment());
        fragments.add(new MineFragment());

        tabViews = new ArrayList<>();
        tabViews.add((TextView) findViewById(R.id.tab_home));
        tabViews.add((TextView) findViewById(R.id.tab_find));
        tabViews.add((TextView) findViewById(R.id.tab_notify));
        tabViews.add((TextView) findViewById(R.id.tab_friend));
        tabViews.add((TextView) findViewById(R.id.tab_mine));
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setOnClickListener(tabClickListener);
        }

        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        // With no extra the home tab is used; MSG opens SysNotifyActivity instead, so selectTab is
        // not called and currentTab stays -1.
        int default_tab = getIntent().getIntExtra("tab_index", HOME);
        if (default_tab == MSG) {
            //msg 初始不显示未读数目 直接点击通知入口
            startActivity(new Intent(this, SysNotifyActivity.class));
        } else {
            selectTab(default_tab);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                //no op
            }

            @Override
            public void onPageSelected(int position) {
                // Only the home page gets a tint of 0; every other page gets the yellow status bar
                // colour.
                if (position == HOME) {
                    setTintAlpha(0);
                } else {
                    setTintAlpha(getResources().getColor(R.color.color_fbcf27));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                //no op
            }
        });
        VersionUpdateManager.getInstance().checkUpdate();
        ModuleConfigManager.getInstance().loadModules();

        // Each addHandler here must be matched by a removeHandler in onDestroy, or the singletons
        // keep delivering to a destroyed activity.
        GoodsMsgEngine.getInstance().addHandler(handler);
        ProtocolHandlers.getInstance().optionalUpdateHandler.addHandler(handler);
        ProtocolHandlers.getInstance().tabSelectHandler.addHandler(handler);
        ProtocolHandlers.getInstance().buildingInfoHandler.addHandler(handler);
        ProtocolHandlers.getInstance().inviteCompanyNotifier.addHandler(handler);
        GoodsMsgEngine.getInstance().addHandler(mHandler);

        //处理push消息跳转
        String chatId = getIntent().getStringExtra("chat_id");
        // A push intent carries chat_id; is_group picks the group chat screen, otherwise the id is
        // opened as a one-to-one chat jid.
        if (!TextUtils.isEmpty(chatId)) {
            if (getIntent().getBooleanExtra("is_group", false)) {
                GroupChatActivity.start(this, null, chatId);
            } else {
                ChatActivity.startWithJid(this, chatId);
            }
        }
    }

    private void initSpotViews() {
        spotHome = (ImageView) findViewById(R.id.iv_spot_home);
        spotFind = (ImageView) findViewById(R.id.iv_spot_find);
        spotMsg = (ImageView) findViewById(R.id.iv_spot_msg);
        spotMine = (ImageView) findViewById(R.id.iv_spot_mine);
        msgBadge = (TextView) findViewById(R.id.tv_spot_msg);
        mineBadge = (TextView) findViewById(R.id.tv_spot_mine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; the handler removals below mirror the
        // additions made there one for one.
        unregisterReceiver(receiver);
        GoodsMsgEngine.getInstance().removeHandler(handler);
        ProtocolHandlers.getInstance().optionalUpdateHandler.removeHandler(handler);
        ProtocolHandlers.getInstance().tabSelectHandler.removeHandler(handler);
        ProtocolHandlers.getInstance().buildingInfoHandler.removeHandler(handler);
        ProtocolHandlers.getInstance().inviteCompanyNotifier.removeHandler(handler);
        GoodsMsgEngine.getInstance().removeHandler(mHandler);
    }

    /**
     * The host selects the action: "launch" does nothing, and "room" reads the first path segment
     * as a room id. A null URI or host, a missing segment or a non-numeric id throws, and the
     * catch only prints the stack trace, so the screen stays on the main tabs.
     */
    private void handleSchemeUri(Uri uri) {
        try {
            if (uri.getHost().equals("launch")) {
                // launch 不做处理
            } else if (uri.getHost().equals("room")) {
                //有房间id跳转到房间界面
                long roomId = Long.parseLong(uri.getPathSegments().get(0));
                // For host room with path segment 123, this opens room 123.
                GameRoomActivity.start(this, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBadges();
        // The red dot on the mine tab follows the update check, and it is re-evaluated on every
        // resume.
        if (VersionUpdateManager.getInstance().hasNewVersion()) {
            spotMine.setVisibility(View.VISIBLE);
        } else {
            spotMine.setVisibility(View.GONE);
        }

        // mHandler is registered for chat messages only while the screen is in the foreground;
        // onPause removes it from the same two notifiers.
        ProtocolHandlers.getInstance().messageHandler.addHandler(mHandler);
        ProtocolHandlers.getInstance().messageNotifier.addHandler(mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ProtocolHandlers.getInstance().messageHandler.removeHandler(mHandler);
        ProtocolHandlers.getInstance().messageNotifier.removeHandler(mHandler);
    }

    @Override
    protected void handleContextMessage(Message message) {
        super.handleContextMessage(message);
        // Any context message may change unread counts, so the badges are recomputed after the
        // base class has handled it.
        refreshBadges();
    }

    private void refreshBadges() {
        // Both fields are reset before the query, so a stale count from a previous refresh cannot
        // survive into this one.
        unreadCount = 0;
        hasNotify = false;
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                int count = MailBoxDAO.getUnreadCount();

                NotifyMsgDAO dao = new NotifyMsgDAO();
                // Notifications are counted as unread only when their type is among the ids
                // ChatBoxFragment reports for type 1 or type 2; any such unread entry sets
                // hasNotify.
                int count_notify1 = dao.queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsForType(1), false);
                int count_notify2 = dao.queryMsgCountByMsgTypesAndState(ChatBoxFragment.getIdsForType(2), false);
                unreadCount = count;
                hasNotify = count_notify1 + count_notify2 > 0;
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                // Posting through spotMsg makes the visibility changes run on that view's UI
                // thread.
                spotMsg.post(new Runnable() {
                    @Override
                    public void run() {
                        // Priority order: on the message tab both indicators are hidden; otherwise
                        // a positive mail count shows as a number (3 unread shows "3", with no
                        // dot); failing that, a plain dot appears when only notifications are
                        // pending.
                        if (currentTab == MSG) {
                            spotMsg.setVisibility(View.GONE);
                            msgBadge.setVisibility(View.GONE);
                        } else if (unreadCount > 0) {
                            msgBadge.setVisibility(View.VISIBLE);
                            msgBadge.setText(unreadCount + "");
                            spotMsg.setVisibility(View.GONE);
                        } else if (hasNotify) {
                            msgBadge.setVisibility(View.GONE);
                            spotMsg.setVisibility(View.VISIBLE);
                        } else {
                            spotMsg.setVisibility(View.GONE);
                            msgBadge.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.submit();
    }

    private void setTintAlpha(int alpha) {
        getTintManager().setStatusBarTintColor(alpha);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleSchemeUri(intent.getData());
        } else {
            int default_tab = intent.getIntExtra("tab_index", HOME);
            if (default_tab == MSG) {
                //msg 初始不显示未读数目 直接点击通知入口
                startActivity(new Intent(this, SysNotifyActivity.class));
            } else {
                selectTab(default_tab);
            }

            //处理push消息跳转
            String chatId = intent.getStringExtra("chat_id");
            if (!TextUtils.isEmpty(chatId)) {
                if (intent.getBooleanExtra("is_group", false)) {
                    GroupChatActivity.start(this, null, chatId);
                } else {
                    ChatActivity.startWithJid(this, chatId);
                }
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOf gives the clicked view's position in tabViews, which is also its page index.
            selectTab(tabViews.indexOf(v));
        }
    };

    /**
     * A repeated selection of the current tab does nothing. Entering the message tab hides its
     * badges outright, while any other tab triggers a fresh badge count.
     */
    private void selectTab(int index) {
        if (currentTab != index) {
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).setSelected(false);
            }
            tabViews.get(index).setSelected(true);
            // false switches the page without the swipe animation.
            viewPager.setCurrentItem(index, false);
            currentTab = index;
            if (currentTab == MSG) {
                msgBadge.setVisibility(View.GONE);
                spotMsg.setVisibility(View.GONE);
            } else {
                refreshBadges();
            }
        }
    }

    /**
     * Receives the in-app broadcasts registered in onCreate and dispatches on the action string;
     * unknown actions fall through the switch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "add_friend_msg":
                    // 加好友消息
                    UserInfo addFriend = (UserInfo) intent.getSerializableExtra("user_info");
                    UserInfoCache.getInstance().cacheUserInfo(addFriend);
                    MessageEngine.getInstance().sendFriendRequest(addFriend, null);
                    break;
                case "chat":
                    String userJid = intent.getStringExtra("user_jid");
                    ChatActivity.startWithJid(MainActivity.this, userJid);
                    break;
                case "invite":
                    // The share data's type picks WeChat session, WeChat moments, QQ or QQ Zone.
                    // Each branch checks that the matching app is installed (else a toast), then
                    // shares a local image when url is empty or shares by url otherwise.
                    ShareData wechatData = (ShareData) intent.getSerializableExtra("share_data");
                    if (wechatData != null) {

                        switch (wechatData.type) {
                            case "we_chat":
                                if (ShareUtil.isWeixinInstalled()) {
                                    if (TextUtils.isEmpty(wechatData.url)) {
                                        ShareManager.getInstance().shareLocalImage(MainActivity.this, ShareManager.SharePlatform.WX, wechatData.imagePath, wechatData.title, wechatData.content);
                                    } else {
                                        ShareManager.getInstance().shareImageByUrl(MainActivity.this, ShareManager.SharePlatform.WX, wechatData.url, wechatData.imagePath, wechatData.title, wechatData.content);
                                    }
                                } else {
                                    ToastHelper.showErrorToast(MainActivity.this, "请安装微信", Toast.LENGTH_SHORT);
                                }
                                break;
                            case "friend_cycle":
                                if (ShareUtil.isWeixinInstalled()) {
                                    if (TextUtils.isEmpty(wechatData.url)) {
                                        ShareManager.getInstance().shareLocalImage(MainActivity.this, ShareManager.SharePlatform.PYQ, wechatData.imagePath, wechatData.title, wechatData.content);
                                    } else {
                                        ShareManager.getInstance().shareImageByUrl(MainActivity.this, ShareManager.SharePlatform.PYQ, wechatData.url, wechatData.imagePath, wechatData.title, wechatData.content);
                                    }
                                } else {
                                    ToastHelper.showErrorToast(MainActivity.this, "请安装微信", Toast.LENGTH_SHORT);
                                }
                                break;
                            case "qq":
                                if (ShareUtil.isQqInstalled(MainActivity.this)) {
                                    if (TextUtils.isEmpty(wechatData.url)) {
                                        ShareManager.getInstance().shareLocalImage(MainActivity.this, ShareManager.SharePlatform.QQ, wechatData.imagePath, wechatData.title, wechatData.content);
                                    } else {
                                        ShareManager.getInstance().shareImageByUrl(MainActivity.this, ShareManager.SharePlatform.QQ, wechatData.url, wechatData.imagePath, wechatData.title, wechatData.content);
                                    }
                                } else {
                                    ToastHelper.showErrorToast(MainActivity.this, "请安装QQ", Toast.LENGTH_SHORT);
                                }
                                break;
                            case "qq_zone":
                                if (ShareUtil.isQqInstalled(MainActivity.this)) {
                                    if (TextUtils.isEmpty(wechatData.url)) {
                                        ShareManager.getInstance().shareLocalImage(MainActivity.this, ShareManager.SharePlatform.QZONE, wechatData.imagePath, wechatData.title, wechatData.content);
                                    } else {
                                        ShareManager.getInstance().shareImageByUrl(MainActivity.this, ShareManager.SharePlatform.QZONE, wechatData.url, wechatData.imagePath, wechatData.title, wechatData.content);
                                    }
                                } else {
                                    ToastHelper.showErrorToast(MainActivity.this, "请安装QQ", Toast.LENGTH_SHORT);
                                }
                                break;
                        }
                    }
                    break;
                case "error_msg":
                    // 提示消息
                    String error = intent.getStringExtra("msg");
                    ToastHelper.showErrorToast(MainActivity.this, error, Toast.LENGTH_SHORT);
                    break;
                case "profile":
                    UserInfo userInfo = (UserInfo) intent.getSerializableExtra("user_info");
                    String jid = intent.getStringExtra("user_jid");
                    ProfileActivity.start(MainActivity.this, userInfo, jid);
                    break;
                case "restar_game":
                    //重新开始游戏
                    long room_id = intent.getLongExtra("room_id", 0);
                    if (room_id > 0) {
                        Intent room_intent = GameRoomActivity.createIntent(MainActivity.this, room_id);
                        room_intent.putExtra("room_pwd", intent.getStringExtra("room_pwd"));
                        startActivity(room_intent);
                    }
                    break;
                case "invoke_friend_msg":
                    UserInfo reqUserInfo = (UserInfo) intent.getSerializableExtra("user_info");
                    UserInfoCache.getInstance().cacheUserInfo(reqUserInfo);
                    // Unlike restar_game, a missing room id is not filtered here; 0 goes to
                    // sendRoomInvite as is.
                    long roomId = intent.getLongExtra("room_id", 0);
                    MessageEngine.getInstance().sendRoomInvite(reqUserInfo, roomId, null);
                    break;
                case "ver_error_msg":
                    // Only one version dialog is shown at a time; while one is visible, further
                    // broadcasts are dropped.
                    if (verDialog != null && verDialog.isShowing()) {
                    } else {
                        verDialog = DialogUtils.generateDialog(MainActivity.this, "当前app版本不支持进行该游戏，请更新到最新版", "更新", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both buttons dismiss the dialog and clear verDialog, so the next
                                // broadcast can build a new one.
                                verDialog.dismiss();
                                verDialog = null;
                                try {
                                    // Opens the update download URL in whatever app handles it; if
                                    // none exists, the exception is caught and nothing else
                                    // happens.
                                    Intent appStore = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionUpdateManager.getInstance().getDownloadUrl()));
                                    startActivity(appStore);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                verDialog.dismiss();
                                verDialog = null;
                            }
                        });
                        verDialog.show();
                    }
                    break;
                case "share":
                    String filePath = intent.getStringExtra("path");
                    WXImageObject imgObj = new WXImageObject();
                    Logger.info(TAG, "ACTION_SHARE" + " path:" + filePath);
                    // The image is copied into the fixed share location only when the source file
                    // exists. Otherwise the share still goes ahead with whatever file is already
                    // at that path.
                    File file = new File(filePath);
                    String path = StorageUtils.getShareImagePath();
                    if (file.exists()) {
                        Logger.info(TAG, "file.exists:" + file.exists());
                        StorageUtils.prepareFile(path);
                        StorageUtils.copyFile(file, new File(path));
                    }
                    // The thumbnail and imagePath both come from the share path, not the original
                    // file.
                    byte[] thumb = ShareUtil.loadThumbBytes(path);
                    imgObj.imagePath = path;
                    ShareUtil.shareToWeixinTimeline(context, imgObj, "分享标题", "分享描述", thumb);
                    break;
            }
        }
    };
}
