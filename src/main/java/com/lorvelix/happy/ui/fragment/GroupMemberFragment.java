/*
 * Shows a group's members in a pull-to-refresh ListView and lets the group owner manage them. The
 * Group comes from the activity intent, and the member list is fetched through
 * GroupRequest.getGroupMembers into the shared members field, which MemberAdapter reads directly.
 * The list is fetched again on a pull, on any message posted to the handler registered with
 * GoodsMsgEngine, and when the invite screen returns RESULT_OK. For the owner, each row's manage
 * button opens a choice dialog, then a confirm dialog, then a privilege or removal request; on
 * success that request edits members in place and notifies the adapter.
 */
package com.lorvelix.happy.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.common.prefs.UserPrefs;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.InviteGroupMemberActivity;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.GroupRequest;
import com.lorvelix.network.http.data.req.GroupAddMembersReq;
import com.lorvelix.network.http.data.req.SetPrivReq;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.GroupMemberListResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.refresh.QDPullToRefreshLayout;
import com.lorvelix.ui.refresh.RefreshListener;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.ScrollUtil;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表
 */
public class GroupMemberFragment extends LazyFragment {

    /**
     * Invite header; loadMembers shows it only when the current user owns the group or has invite
     * privilege, and tapping it opens the invite screen.
     */
    private View headerView;
    private ListView listView;
    public QDPullToRefreshLayout refreshLayout;
    private ImageView inviteButton;

    private int resourceIds[] = {100134016, 100134017};

    private FrameLayout tipContainer;

    /**
     * True when the current user's jid equals group.jid; decides whether rows get a manage button.
     */
    private boolean isOwner;
    /**
     * Holds whichever dialog is showing; each dialog step reassigns it, so every click listener
     * dismisses the current dialog through this field.
     */
    private Dialog dialog;

    /**
     * Null until the first successful load, then replaced by each loaded list; the adapter counts
     * zero rows while it is null.
     */
    private List<GroupMember> members;

    /**
     * The current user's entry in members, found by jid during each successful load.
     */
    private GroupMember selfMember;

    private Group group;

    private MemberAdapter adapter;

    /**
     * Mirrors the persisted "tip_group_manage" flag so the manage tip appears at most once per
     * install.
     */
    private boolean tipShown;

    /**
     * Builds the views, reads the group and owner state, and starts the first load; the tip flag
     * is read before loadMembers so getView sees it when rows are first bound.
     */
    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        setContentView(R.layout.layout_group_member);
        headerView = findViewById(R.id.ll_header);
        listView = (ListView) findViewById(R.id.list_view);
        refreshLayout = (QDPullToRefreshLayout) findViewById(R.id.view_refresh);
        inviteButton = (ImageView) headerView.findViewById(R.id.btn_invite);
        tipContainer = (FrameLayout) findViewById(R.id.tip_container);
        View head = findViewById(R.id.head_view);
        refreshLayout.setHeaderView(head);
        // A pull starts only when the list is scrolled to the top, so pulling does not fight with
        // ordinary list scrolling.
        refreshLayout.setViewEnableHandler(new QDPullToRefreshLayout.ViewEnableHandler() {
            @Override
            public boolean canPull(View view) {
                return ScrollUtil.isScrolledToTop(listView);
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }
        });
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);

        // The activity intent must carry a Group under "group"; the next line and every request
        // dereference it.
        group = (Group) getActivityIntent().getSerializableExtra("group");
        isOwner = UserSession.getCurrentUser().jid.equals(group.jid);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InviteGroupMemberActivity.class);
                intent.putExtra("group_id", group.groupId);
                // Current member jids are passed only after a list has loaded; before that the
                // extra is left out.
                if (members != null) {
                    ArrayList<String> jids = new ArrayList<>(members.size());
                    for (int i = 0; i < members.size(); i++) {
                        jids.add(members.get(i).jid);
                    }
                    intent.putExtra("member_jids", jids);
                }
                // Request code 1 is not checked in onActivityResult; any RESULT_OK return triggers
                // a reload.
                startActivityForResult(intent, 1);
            }
        });
        tipShown = UserPrefs.getInstance().getBoolean("tip_group_manage");
        Logger.verbose("sssssss", "create===checkTip" + tipShown);
        loadMembers();

        // Registered here and removed in onDestroyViewLazy, so engine messages stop reaching a
        // destroyed view.
        GoodsMsgEngine.getInstance().addHandler(refresHandler);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        GoodsMsgEngine.getInstance().removeHandler(refresHandler);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; the message content is ignored and every message reloads the list.
     */
    private Handler refresHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loadMembers();
        }
    };

    /**
     * Called from getView for each manage button the owner sees, but only the first call acts,
     * because the flag is set and saved at once.
     */
    private void showTip(final View anchor) {
        Logger.verbose("sssssss", "checkTip" + tipShown);
        if (!tipShown) {
            tipShown = true;
            UserPrefs.getInstance().putBoolean("tip_group_manage", true);
            final View tip = LayoutInflater.from(getContext()).inflate(R.layout.layout_tip_manager, tipContainer, false);
            final View tipText = tip.findViewById(R.id.tv_tip);
            tipText.setVisibility(View.GONE);
            // The 50 ms delay lets the anchor row finish layout, so its window position is valid
            // when the tip is placed.
            headerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose("sssssss", "postDelayed");
                    tipContainer.addView(tip);
                    tip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks membership first so a second tap after removal does nothing.
                            if (tipContainer.indexOfChild(tip) >= 0) {
                                tipContainer.removeView(tip);
                            }
                        }
                    });
                    int location[] = new int[2];
                    anchor.getLocationInWindow(location);
                    int locTip[] = new int[2];
                    tipText.getLocationInWindow(locTip);
                    // Shifts the tip text to just below the anchor: with the anchor top at 400,
                    // the text top at 100 and an anchor height of 60, the translation is 360,
                    // putting the text at 460.
                    tipText.setTranslationY(location[1] - locTip[1] + anchor.getHeight());
                    // Scales only horizontally from 0 to 1, pivoting at 90% of the width and the
                    // top edge, so the tip grows out from near its right side; the overshoot
                    // interpolator makes it bounce slightly.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setInterpolator(new OvershootInterpolator(2));
                    tipText.setVisibility(View.VISIBLE);
                    tipText.startAnimation(scaleAnimation);
                }
            }, 50);
        }
    }

    private class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView stateView;
        ImageView managerView;
        TextView companyView;
        TextView buildingView;
    }

    /**
     * One listener shared by all manage buttons; the row is taken as the button's parent, and its
     * list position is resolved at click time, so recycled rows stay correct.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View itemView = (View)v.getParent();
            int position = listView.getPositionForView(itemView);
            final GroupMember member = adapter.getMemberAt(position);
            final List<String> labels = new ArrayList<>();
            // The first option toggles with the member's current privilege; the last option, "取消",
            // closes the dialog and does nothing else.
            if (member.hasInvitePriv()) {
                labels.add("收回邀请权限");
            } else {
                labels.add("赋予邀请权限");
            }
            labels.add("从圈子里移出");
            labels.add("取消");
            dialog = DialogUtils.generateListDialog(getContext(), labels, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if(position == 0) {
                        // The label decides the action: the revoke text maps to type 1, the grant
                        // text to type 0; the second option maps to type 2, removal.
                        if (labels.get(0).equals("收回邀请权限")) {
                            showPrivDialog(member, 1);
                        } else {
                            showPrivDialog(member, 0);
                        }
                    } else if (position == 1) {
                        showPrivDialog(member, 2);
                    }

                }
            });
            dialog.show();
        }
    };

    /**
     * Asks for confirmation before acting; type 0 grants, type 1 revokes, and any other value
     * removes the member. Only the first label is used, as the dialog message.
     */
    private void showPrivDialog(final GroupMember member, final int type) {
        List<String> labels = new ArrayList<>();
        if (type == 0) {
            labels.add("确认赋予"+member.nickname+"邀请权限？");
        } else if (type == 1) {
            labels.add("确认收回"+member.nickname+"邀请权限？");
        } else {
            labels.add("确认将"+member.nickname+"从圈子里移出？");
        }
        labels.add("取消");
        dialog = DialogUtils.generateDialog(getContext(), labels.get(0), "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (type) {
                    case 0:
                        grantInvitePriv(member);
                        break;
                    case 1:
                        revokeInvitePriv(member);
                        break;
                    case 2:
                        removeMember(member);
                        break;
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends a removal request for this one member's jid; on success it drops the same instance
     * from members rather than reloading.
     */
    private void removeMember(final GroupMember member) {
        showProgressDialog("");
        GroupAddMembersReq req= new GroupAddMembersReq();
        req.memberList = new ArrayList<>();
        req.memberList.add(member.jid);
        req.groupId = group.groupId;

        getRequestClient().removeGroupMembers(req, new UICallBack() {
            @Override
            public void onUICallBack(Object msg) {
                BaseResult result = (BaseResult)msg;
                handleResult(result);
            }

            public void handleResult(BaseResult result) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    ToastHelper.showSuccessToast(getContext(), "已经将" + member.nickname + "从圈子里移出", Toast.LENGTH_SHORT);
                    // The member object came from members through getMemberAt, so removing it by
                    // object takes that row out of the list.
                    members.remove(member);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getContext(), msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sets adminPriv to 0 on the server and, on success, on the in-memory member, so the row and
     * the next menu update without a reload.
     */
    private void revokeInvitePriv(final GroupMember member) {
        showProgressDialog("");
        SetPrivReq req = new SetPrivReq();
        req.groupId = group.groupId;
        req.jid = member.jid;
        req.adminPriv = 0;
        getRequestClient().setPrivilege(req, new UICallBack() {
            @Override
            public void onUICallBack(Object msg) {
                BaseResult result = (BaseResult)msg;
                handleResult(result);
            }

            public void handleResult(BaseResult result) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    ToastHelper.showSuccessToast(getContext(), "已收回" + member.nickname + "邀请权限", Toast.LENGTH_SHORT);
                    member.adminPriv = 0;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getContext(), msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same flow as revokeInvitePriv with adminPriv 1.
     */
    private void grantInvitePriv(final GroupMember member) {
        showProgressDialog("");
        SetPrivReq req = new SetPrivReq();
        req.groupId = group.groupId;
        req.jid = member.jid;
        req.adminPriv = 1;
        getRequestClient().setPrivilege(req, new UICallBack() {
            @Override
            public void onUICallBack(Object msg) {
                BaseResult result = (BaseResult)msg;
                handleResult(result);
            }

            public void handleResult(BaseResult result) {
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    ToastHelper.showSuccessToast(getContext(), "已赋予" + member.nickname + "邀请权限", Toast.LENGTH_SHORT);
                    member.adminPriv = 1;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getContext(), msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Binds rows straight from the members field; row ids are just positions, since rows are
     * addressed by index.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
        }

        public GroupMember getMemberAt(int position) {
            return members == null ? null : members.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getMemberAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; the manage listener is
            // attached once here because it works out the position itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
                holder = new ViewHolder();
                holder.nameView = ((TextView)convertView.findViewById(R.id.tv_name));
                holder.companyView = ((TextView)convertView.findViewById(R.id.tv_company));
                holder.buildingView = ((TextView)convertView.findViewById(R.id.tv_building));
                holder.avatarView = ((ImageView) convertView.findViewById(R.id.iv_avatar));
                holder.stateView = ((ImageView) convertView.findViewById(R.id.iv_state));
                holder.managerView = ((ImageView) convertView.findViewById(R.id.btn_manager));
                holder.managerView.setOnClickListener(moreClickListener);
                convertView.setTag(holder);

            } else {
                holder = ((ViewHolder) convertView.getTag());
            }
            GroupMember member = getMemberAt(position);
            holder.nameView.setText(member.nickname);
            // The selected state on the name view marks the member's gender, as judged by
            // UserInfo.isGirl.
            if(UserInfo.isGirl(member.gender)) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }
            // The owner sees a manage button on every row except the creator's. The creator's row
            // always shows the creator badge. The invite badge appears only in the owner's view.
            if (isOwner) {
                if (member.jid.equals(group.jid)) {
                    holder.managerView.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.circle_create_person);
                } else {
                    holder.managerView.setVisibility(View.VISIBLE);
                    showTip(holder.managerView);
                    if (member.hasInvitePriv()) {
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setImageResource(R.drawable.circle_add_people);
                    } else {
                        holder.stateView.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.managerView.setVisibility(View.GONE);
                if (member.jid.equals(group.jid)) {
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setImageResource(R.drawable.circle_create_person);
                } else {
                    holder.stateView.setVisibility(View.GONE);
                }
            }
            // Company text appears only when company_id is nonzero, and its selected state marks
            // company_valid == 1; the building block below follows the same rule.
            if (member.company_id != 0) {
                holder.companyView.setVisibility(View.VISIBLE);
                holder.companyView.setText(member.companyName);
                holder.companyView.setSelected(member.company_valid==1);
            } else {
                holder.companyView.setVisibility(View.GONE);
            }
            if (member.build_id != 0) {
                holder.buildingView.setVisibility(View.VISIBLE);
                holder.buildingView.setSelected(member.build_valid==1);
                holder.buildingView.setText(member.buildName);
            } else {
                holder.buildingView.setVisibility(View.GONE);
            }
            // Clears the old image first, so a recycled row does not show the previous member's
            // avatar while the new one loads.
            holder.avatarView.setImageDrawable(null);
            AvatarLoader.loadAvatar(holder.avatarView, member);
            return convertView;
        }
    }

    private GroupRequest requestClient;

    /**
     * Created lazily and reused by every request this fragment makes.
     */
    private GroupRequest getRequestClient() {
        if (requestClient == null) {
            requestClient = new GroupRequest();
        }
        return requestClient;
    }

    /**
     * Fetches members. The refresh spinner stops whether or not the fetch succeeds, and the list
     * and adapter change only on success.
     */
    private void loadMembers() {
        getRequestClient().getGroupMembers(group.groupId, new UICallBack() {
            @Override
            public void onUICallBack(Object msg) {
                GroupMemberListResult result = (GroupMemberListResult) msg;
                handleMembers(result);
            }

            public void handleMembers(GroupMemberListResult result) {
                refreshLayout.finishRefresh();
                if (result != null && result.isSuccess()) {
                    members = result.list;
                    // Only the first member matching the current user's jid is used; if none
                    // matches, selfMember and the header keep their previous state.
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).jid.equals(UserSession.getCurrentUser().jid)) {
                            selfMember = members.get(i);
                            if (isOwner || selfMember.hasInvitePriv()) {
                                headerView.setVisibility(View.VISIBLE);
                            } else {
                                headerView.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                    // move the group creator to the top of the list
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).jid.equals(group.jid)) {
                            // Removing and reinserting at index 0 keeps the others in order: with
                            // [A, B, C] and creator C, the result is [C, A, B].
                            GroupMember member = members.remove(i);
                            members.add(0, member);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reloads after the invite screen reports RESULT_OK, whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            loadMembers();
        }
    }

}
