/*
 * Lets the user pick people from a group's member list, filter them by nickname and send the picks
 * to the server as an add-members request, or share an invite link through WeChat instead.
 * onCreate reads the group id and the jids to disable from the Intent, wires the views, then loads
 * the member list asynchronously into allMembers. shownMembers is the filtered copy the ListView
 * adapter reads, and selectedMembers is shared by the row check marks, the horizontal avatar strip
 * and the confirm request. Each filter, selection or reload ends in notifyDataSetChanged so the
 * adapters redraw from these lists.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.dialog.WechatLoginDialog;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.GroupRequest;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.req.GroupAddMembersReq;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.GroupMemberListResult;
import com.lorvelix.network.http.data.result.ShareUrlResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class InviteGroupMemberActivity extends QDActivity {

    /**
     * Read from the "group_id" extra, 0 when absent; used for the member-list request, the add
     * request and the share URL.
     */
    private long groupId;

    private ListView memberListView;
    private RecyclerView selectedList;
    private TextView confirmButton;

    private MemberListAdapter memberAdapter;
    private SelectedAvatarAdapter selectedAdapter;

    /**
     * Null until the member-list request succeeds, so every copy from it checks for null first.
     */
    private List<GroupMember> allMembers;
    /**
     * The list the ListView shows; it is cleared and refilled in place, never replaced, so the
     * adapter keeps reading the same object.
     */
    private List<GroupMember> shownMembers = new ArrayList<>();
    /**
     * Jids from the "member_jids" extra, possibly null; rows whose jid is listed can't be picked
     * and show a disabled check.
     */
    private ArrayList<String> existingJids;
    /**
     * Picks in tap order, capped at 20 by the row listener; drives both adapters and the confirm
     * request.
     */
    private ArrayList<GroupMember> selectedMembers = new ArrayList<>();
    private EditText searchInput;
    private View clearButton;

    /**
     * Kept so the list-item listener can dismiss the share chooser; reset to null after a choice.
     */
    private Dialog dialog;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_invite_wx:

                    // No WeChat gives an error toast; a user with an empty third_uuid gets the
                    // WeChat login dialog; otherwise the share chooser opens.
                    if (ShareUtil.isWeixinInstalled()) {
                        if (TextUtils.isEmpty(UserSession.getCurrentUser().third_uuid)) {
                            showInviteDialog();
                        } else {
                            showShareDialog(InviteGroupMemberActivity.this);
                        }
                    } else {
                        ToastHelper.showErrorToast(InviteGroupMemberActivity.this, "请安装微信", Toast.LENGTH_SHORT);
                    }

                    break;

                case R.id.btn_confirm:
                    GroupAddMembersReq req = new GroupAddMembersReq();
                    req.groupId = groupId;
                    // Only the jids are sent, in pick order; the list is presized to the selection
                    // count.
                    ArrayList<String> jids = new ArrayList<>(selectedMembers.size());
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        jids.add(selectedMembers.get(i).jid);
                    }
                    req.memberList = jids;
                    showProgressDialog("");
                    new GroupRequest().addGroupMembers(req, new UICallBack() {
                        @Override
                        public void onUICallBack(Object obj) {
                            handleAddResult((BaseResult) obj);
                        }

                        // On success it toasts the number invited, returns RESULT_OK to the caller
                        // and closes; on a null or failed result the screen stays open with the
                        // selection kept.
                        public void handleAddResult(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                ToastHelper.showSuccessToast(InviteGroupMemberActivity.this, "已邀请" + selectedMembers.size() + "名新成员\n加入", Toast.LENGTH_SHORT);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        protected void onTipError(String msg) {
                            showToast(msg);
                        }
                    });
                    break;

                case R.id.btn_close:
                    finish();
                    break;

                case R.id.btn_clear:
                    // Setting empty text also runs the text watcher's empty branch, which does the
                    // same reset; the explicit steps below keep this button correct on their own.
                    searchInput.setText(null);
                    shownMembers.clear();
                    if (allMembers != null) {
                        shownMembers.addAll(allMembers);
                    }
                    memberAdapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                    break;
            }

        }
    };


    /**
     * One listener for every row; the row is found from the view's current position because
     * recycled views move between rows.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position indexes shownMembers, so a tap under an active filter picks the
            // filtered row, not an entry of allMembers.
            int position = memberListView.getPositionForView(v);
            GroupMember item = memberAdapter.getMember(position);
            // Members already in the group cannot be selected.
            if (existingJids != null && existingJids.contains(item.jid)) {
                return;
            }

            // Toggle: a picked member is removed, otherwise added if under the cap.
            if (selectedMembers.contains(item)) {
                selectedMembers.remove(item);
                // When the last pick is removed the strip is hidden instead of refreshed; the add
                // branch notifies it again before showing it.
                if (selectedMembers.size() == 0) {
                    confirmButton.setEnabled(false);
                    selectedList.setVisibility(View.GONE);
                } else {
                    selectedAdapter.notifyDataSetChanged();
                }
            } else {
                // The cap is checked before adding, so with 20 already picked a further tap only
                // shows a dialog and returns without touching the label or list.
                if (selectedMembers.size() >= 20) {
                    DialogUtils.generateDialog(InviteGroupMemberActivity.this, "最多只能邀请20人加入", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return;
                }
                selectedMembers.add(item);
                selectedList.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(true);
                selectedAdapter.notifyDataSetChanged();
            }
            // The label ends with the count in parentheses, e.g. "(3)" after the third pick.
            confirmButton.setText("确定(" + selectedMembers.size() + ")");
            // Redraws rows so each check mark follows selectedMembers.
            memberAdapter.notifyDataSetChanged();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the ARGB int for opaque white.
        getTintManager().setStatusBarTintColor(-1);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_invite_groupmember);
        existingJids = getIntent().getStringArrayListExtra("member_jids");
        groupId = getIntent().getLongExtra("group_id", 0);
        memberListView = (ListView) findViewById(R.id.list_view);

        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        searchInput = (EditText) findViewById(R.id.et);
        clearButton = findViewById(R.id.btn_clear);

        selectedList = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        memberAdapter = new MemberListAdapter();
        memberListView.setAdapter(memberAdapter);

        selectedAdapter = new SelectedAvatarAdapter();
        selectedList.setLayoutManager(layoutManager);
        selectedList.setAdapter(selectedAdapter);
        // Strip hidden and confirm disabled until the first pick.
        selectedList.setVisibility(View.GONE);
        confirmButton.setEnabled(false);

        findViewById(R.id.btn_invite_wx).setOnClickListener(clickListener);
        findViewById(R.id.btn_close).setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text filters; empty text restores the full list and hides the clear
                // button.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    filterMembers(s.toString());
                } else {
                    shownMembers.clear();
                    if (allMembers != null) {
                        shownMembers.addAll(allMembers);
                    }
                    memberAdapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // The result arrives through UICallBack; until then both lists are empty and filtering
        // shows nothing.
        new GroupRequest().getGroupMemberList(groupId, new UICallBack() {
            @Override
            public void onUICallBack(Object obj) {
                handleMemberList((GroupMemberListResult) obj);
            }

            public void handleMemberList(GroupMemberListResult result) {
                if (result != null && result.isSuccess()) {
                    // allMembers keeps the server list and shownMembers gets its entries, so later
                    // filtering never changes allMembers; any search text typed before this
                    // response is not applied here.
                    allMembers = result.list;
                    shownMembers.clear();
                    shownMembers.addAll(allMembers);
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Case-sensitive substring match on nickname, keeping server order: key "an" keeps "Dana" but
     * not "Anna", whose only match is "An". With allMembers still null, shownMembers is left
     * unchanged.
     */
    private void filterMembers(String key) {
        if (allMembers != null) {
            shownMembers.clear();
            for (int i = 0; i < allMembers.size(); i++) {
                if (allMembers.get(i).nickname.contains(key)) {
                    shownMembers.add(allMembers.get(i));
                }
            }
        }
        memberAdapter.notifyDataSetChanged();
    }

    private void showInviteDialog() {
        WechatLoginDialog wechatLoginDialog = new WechatLoginDialog(this);
        wechatLoginDialog.show();
    }

    /**
     * act is captured for the share call and error toast, which run after the chooser closes.
     */
    private void showShareDialog(final Activity act) {
        final ArrayList<String> items = new ArrayList<String>(3);
        items.add("发到朋友圈");
        items.add("发给微信好友");
        items.add("取消");
        // Rows map by position: 0 shares to PYQ, 1 to WX, 2 is the cancel row.
        dialog = DialogUtils.generateListDialog(this, items, new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dialog.dismiss();
                dialog = null;
                // Each choice fetches a fresh share URL for groupId before sharing.
                showProgressDialog("");

                new UserDataClient().getShareUrl(groupId, new UICallBack() {
                    @Override
                    public void onUICallBack(Object response) {
                        handleShareResult((ShareUrlResult) response);
                    }

                    public void handleShareResult(ShareUrlResult result) {
                        dismissProgressDialog();
                        if (result != null && result.isSuccess()) {
                            // Only positions 0 and 1 share; any other position ends after the
                            // progress dialog closes.
                            if (position == 0) {
                                ShareManager.getInstance().shareAvatarInvite(act, ShareManager.SharePlatform.PYQ, result.url);
                            } else if (position == 1) {
                                ShareManager.getInstance().shareAvatarInvite(act, ShareManager.SharePlatform.WX, result.url);
                            }
                        } else {
                            ToastHelper.showErrorToast(act, "发起邀请失败，请重试", Toast.LENGTH_SHORT);
                        }
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * Reads shownMembers, selectedMembers and existingJids from the activity, so it has no state
     * of its own.
     */
    private class MemberListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownMembers == null ? 0 : shownMembers.size();
        }

        public GroupMember getMember(int position) {
            return shownMembers == null ? null : shownMembers.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MemberViewHolder holder;
            // Inflation, holder lookup and the click listener happen once per new view; recycled
            // views reuse the holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectble_friend_list, parent, false);
                holder = new MemberViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
                holder.buildingView = (TextView) convertView.findViewById(R.id.tv_building);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.checkView = (ImageView) convertView.findViewById(R.id.btn_check);
                convertView.setOnClickListener(itemClickListener);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }

            GroupMember item = getMember(position);

            holder.nameView.setText(item.nickname);
            // The name's selected state follows UserInfo.isGirl(gender).
            if (UserInfo.isGirl(item.gender)) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }

            // Both branches set the state because a recycled view still carries the previous row's
            // state.
            if (selectedMembers.contains(item)) {
                holder.checkView.setSelected(true);
            } else {
                holder.checkView.setSelected(false);
            }

            // Members already in the group show a disabled check box
            if (existingJids != null && existingJids.contains(item.jid)) {
                holder.checkView.setEnabled(false);
            } else {
                holder.checkView.setEnabled(true);
            }

            // A company_id of 0 hides the company label; otherwise it is shown and selected when
            // company_valid is 1.
            if (item.company_id != 0) {
                holder.companyView.setVisibility(View.VISIBLE);
                holder.companyView.setText(item.companyName);
                holder.companyView.setSelected(item.company_valid == 1);
            } else {
                holder.companyView.setVisibility(View.GONE);
            }

            // Same rule as the company label, using build_id and build_valid.
            if (item.build_id != 0) {
                holder.buildingView.setVisibility(View.VISIBLE);
                holder.buildingView.setSelected(item.build_valid == 1);
                holder.buildingView.setText(item.buildName);
            } else {
                holder.buildingView.setVisibility(View.GONE);
            }

            // Cleared first so a recycled view does not show the previous member's avatar while
            // the new one loads.
            holder.avatarView.setImageDrawable(null);
            AvatarLoader.load(holder.avatarView, item);

            return convertView;
        }
    }

    private class MemberViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView companyView;
        TextView buildingView;
        ImageView checkView;
    }

    /**
     * Horizontal strip of picked avatars in selectedMembers order; callers refresh it with
     * notifyDataSetChanged.
     */
    private class SelectedAvatarAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAvatarHolder(parent, viewType);
        }

        /**
         * Builds the ImageView in code instead of inflating it, shaped by the list avatar mask and
         * kept square.
         */
        public AvatarViewHolder createAvatarHolder(ViewGroup parent, int viewType) {
            PorterShapeImageView imageView = new PorterShapeImageView(parent.getContext());
            imageView.setSiShape(R.drawable.avatar_mask_list);
            imageView.setSquare(true);
            // RecyclerView's own layout params extend MarginLayoutParams; the cast below depends on
            // this. The view is not added to parent: a holder's view must come unattached. Each
            // avatar ends up 30dp square with an 8dp left margin.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            lp.setMargins(DisplayUtils.dipToPx(parent.getContext(), 8.0f), 0, 0, 0);
            lp.height = DisplayUtils.dipToPx(parent.getContext(), 30.0f);
            lp.width = DisplayUtils.dipToPx(parent.getContext(), 30.0f);
            return new AvatarViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAvatar((AvatarViewHolder)holder, position);
        }

        public void bindAvatar(AvatarViewHolder holder, int position) {
            // The position indexes selectedMembers directly, matching getItemCount.
            GroupMember member = selectedMembers.get(position);
            holder.imageView.setImageDrawable(null);
            AvatarLoader.load(holder.imageView, member);
        }

        @Override
        public int getItemCount() {
            return selectedMembers.size();
        }
    }

    private class AvatarViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            // The holder's view is the PorterShapeImageView made in createAvatarHolder, so this
            // cast holds.
            imageView = (ImageView) itemView;
        }
    }
}
