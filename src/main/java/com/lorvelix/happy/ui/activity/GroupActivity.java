/*
 * Shows one group in four pager tabs (new, hot, seckill, members) with its title and an unread
 * chat badge, opened through start or startWithIndex with the Group passed as a serializable
 * extra. A single Handler takes both group-update and chat-message notifications from
 * ProtocolHandlers: the update notifier is attached from onCreate to onDestroy, the message
 * notifier only between onResume and onPause. The More menu lets the group's owner edit it and
 * other members quit it after a confirmation; a successful quit refreshes the group list, deletes
 * the group's mailbox and closes the screen. Tab taps and page swipes both update the tab
 * highlight.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.GroupMemberFragment;
import com.lorvelix.happy.ui.fragment.HotIndexFragment;
import com.lorvelix.happy.ui.fragment.NewIndexFragment;
import com.lorvelix.happy.ui.fragment.SecKillIndexFragment;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.GroupRequest;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentStateAdapter;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.NoScrollViewPager;
import com.lorvelix.util.Logger;

import java.util.ArrayList;

public class GroupActivity extends QDActivity {
    @AndroidView(R.id.viewpager_home_index)
    private NoScrollViewPager viewPager;
    @AndroidView(R.id.tv_new)
    private TextView tvNew;
    @AndroidView(R.id.tv_hot)
    private TextView tvHot;
    @AndroidView(R.id.tv_seckill)
    private TextView tvSeckill;
    @AndroidView(R.id.tv_group)
    private TextView tvGroup;
    @AndroidView(R.id.tv_title)
    private TextView tvTitle;
    @AndroidView(R.id.tv_chat_count)
    private TextView tvChatCount;

    private FragmentStateAdapter pagerAdapter;

    private NewIndexFragment newIndexFragment;
    private HotIndexFragment hotIndexFragment;
    private SecKillIndexFragment secKillIndexFragment;
    private GroupMemberFragment groupMemberFragment;

    private Group group;

    private Dialog dialog;

    /**
     * Shared by two notifiers, so it tells them apart by msg.what; any message other than 262 is
     * cast to Group.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 262 carries a group chat message, anything else an updated group
            if(msg.what == 262){
                QdGroupMsg groupMsg = (QdGroupMsg) msg.obj;
                // Messages for other groups are ignored; the badge count is read from the mailbox
                // store rather than counted here.
                if(groupMsg.gid == group.groupId) {
                    updateUnreadBadge();
                }
            }else{
                Group g = (Group) msg.obj;
                if(g.groupId == group.groupId){
                    // Also updates the held group so a later edit screen opens with the new name.
                    group.name = g.name;
                    tvTitle.setText(g.name);
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tab taps move the pager to the matching page index, which fires pageChangeListener
            // to update the highlight.
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_chat:
                    GroupChatActivity.start(GroupActivity.this, null, group.groupId + "");
                    break;
                case R.id.tv_new:
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.tv_hot:
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.tv_seckill:
                    viewPager.setCurrentItem(2, true);
                    break;
                case R.id.tv_group:
                    viewPager.setCurrentItem(3, true);
                    break;
                case R.id.btn_more:
                    ArrayList<String> items = new ArrayList<String>();
                    // The current user owns the group when the jids match; the owner gets "edit
                    // group info" as item 0, everyone else "quit group", and item 1 is always
                    // cancel.
                    if(group.jid.equals(UserSession.getCurrentUser().jid))
                        items.add("修改圈子信息");
                    else
                        items.add("退出圈子");
                    items.add("取消");
                    // The dialog field is reused: the list dialog is stored here and then replaced
                    // by the confirm dialog, so each dismiss closes whichever is current.
                    dialog = DialogUtils.generateListDialog(GroupActivity.this, items,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    dialog.dismiss();
                                    // Only item 0 acts; cancel just closes the list dialog.
                                    if(position == 0){
                                        if(group.jid.equals(UserSession.getCurrentUser().jid)){
                                            TeamEditorActivity.start(GroupActivity.this,group.groupId,group.name,group.cover);
                                        }else{
                                            // Quitting only happens after this second
                                            // confirmation, which warns that other members are not
                                            // notified.
                                            dialog = DialogUtils.generateDialog(GroupActivity.this,
                                                    "退出后不会通知圈子里的其他成员，也不再接收圈子里的物品和聊天信息",
                                                    "确定",
                                                    "取消",
                                                    new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    quitGroup();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                    );
                    dialog.show();
                    break;
            }
        }
    };
    /**
     * Only onPageSelected is used; it keeps the tab highlight in step with swipes.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
             updateTabSelection(position);
            Logger.info(TAG,"onPageSelected===>"+position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * A positive count shows the number; zero hides the badge entirely.
     */
    private void updateUnreadBadge() {
        int unreadCount = MailBoxDAO.queryGroupUnReadCount(group.groupId);
        if(unreadCount > 0){
            tvChatCount.setVisibility(View.VISIBLE);
            tvChatCount.setText(unreadCount + "");
        }else
            tvChatCount.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_group_detail);
        AndroidAutowire.autowire(this, GroupActivity.class);
        // The group extra must be present, as the title and every handler dereference it.
        group = (Group)getIntent().getSerializableExtra("group");
        setupTabs();
        bindClickListeners();
        tvTitle.setText(group.name);
        // Registered for the whole lifetime so renames are seen even while paused; removed in
        // onDestroy.
        ProtocolHandlers.getInstance().groupUpdateNotifier.addHandler(messageHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chat-message notices are only taken while visible; onResume refreshes the badge to cover
        // messages missed while paused.
        ProtocolHandlers.getInstance().messageNotifier.addHandler(messageHandler);
        updateUnreadBadge();
    }

    @Override
    protected void onPause() {
        ProtocolHandlers.getInstance().messageNotifier.removeHandler(messageHandler);
        super.onPause();
    }

    private void quitGroup(){
        showProgressDialog("");
        // On failure only an error toast is shown and the screen stays open; the progress dialog
        // is dismissed in handleQuitResult whenever a response arrives.
        new GroupRequest().quitGroup(group.groupId, new UICallBack() {
            @Override
            public void onUICallBack(Object response) {
                handleQuitResult((BaseResult) response);
            }

            @Override
            protected void onTipError(String tips) {
                ToastHelper.showErrorToast(GroupActivity.this, tips, 0);
            }

            public void handleQuitResult(BaseResult result){
                dismissProgressDialog();
                if(result!= null && result.isSuccess()){
                    ToastHelper.showSuccessToast(GroupActivity.this,"已退出",0);
                    // Other screens showing the group list are told to reload before this one
                    // closes.
                    ProtocolHandlers.getInstance().groupListNotifier.notifyChanged();
                    MailBoxDAO.deleteMailBox(""+group.groupId,1);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProtocolHandlers.getInstance().groupUpdateNotifier.removeHandler(messageHandler);
    }

    /**
     * The order of addFragment defines page indices 0 to 3, which the tab clicks and
     * updateTabSelection rely on.
     */
    private void setupTabs() {
        pagerAdapter = new FragmentStateAdapter(getSupportFragmentManager());
        newIndexFragment = NewIndexFragment.newInstanceWithGroup(group);
        pagerAdapter.addFragment(newIndexFragment);
        hotIndexFragment = HotIndexFragment.newInstanceWithGroup(group);
        pagerAdapter.addFragment(hotIndexFragment);
        secKillIndexFragment = SecKillIndexFragment.newInstanceForGroup(group);
        pagerAdapter.addFragment(secKillIndexFragment);
        groupMemberFragment = new GroupMemberFragment();
        pagerAdapter.addFragment(groupMemberFragment);
        // Defaults to the first tab when no index extra was passed, as with start.
        int tabIndex = getIntent().getIntExtra("index",0);
        // A limit of 3 keeps all four pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(false);

        // Highlight is set by hand because the page listener is only added after the initial
        // setCurrentItem, so that first jump does not reach it.
        updateTabSelection(tabIndex);
        viewPager.setCurrentItem(tabIndex, false);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_chat).setOnClickListener(clickListener);
        findViewById(R.id.btn_more).setOnClickListener(clickListener);
        tvNew.setOnClickListener(clickListener);
        tvHot.setOnClickListener(clickListener);
        tvSeckill.setOnClickListener(clickListener);
        tvGroup.setOnClickListener(clickListener);
    }

    /**
     * Selecting page 0 dispatches the group id on groupReadNotifier; exactly one of the four tab
     * labels ends up selected.
     */
    private void updateTabSelection( int position) {
        if(position == 0){
            ProtocolHandlers.getInstance().groupReadNotifier.dispatch(group.groupId);
        }
        tvNew.setSelected(position == 0);
        tvHot.setSelected(position == 1);
        tvSeckill.setSelected(position == 2);
        tvGroup.setSelected(position == 3);
    }

    /**
     * Opens on the first tab; startWithIndex below chooses the starting tab.
     */
    public static void start(Context context, Group group) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }
    public static void startWithIndex(Context context, Group group,int index) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }
}
