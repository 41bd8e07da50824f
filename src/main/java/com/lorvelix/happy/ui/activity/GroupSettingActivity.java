/*
 * Shows the settings screen for one group chat: the group avatar, the name with a member count,
 * the user's nickname for the group, a member grid with an add button, a notification switch and a
 * quit button. The group id comes from the "gid" intent extra. GroupCache delivers the Group,
 * whose members list becomes the grid's data and whose size sets the grid height. The switch
 * writes the mute state to ChatSettingDataDAO at once and records receiveNotify, which onDestroy
 * sends to the server only if it differs from the group's value. Adding members posts a request
 * and then reloads the group through GroupCache.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.UGCSender;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.GroupAvaterView;
import com.lorvelix.network.http.data.GroupRequest;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.req.GroupAddMembersReq;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.session.GroupCache;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.select.BaseSelectDialog;
import com.lorvelix.ui.select.CreateGroupDialog;
import com.lorvelix.ui.view.SwitchButton;
import com.lorvelix.ui.view.circleimage.CircularImageView;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingActivity extends QDActivity {
    /**
     * Read from the "gid" extra and 0 when it is absent. It is the key for the cache, the
     * chat-setting rows, the mailbox and every server call here.
     */
    private long groupId;
    /**
     * Null until GroupCache answers. The add button, onActivityResult and onDestroy check it
     * before use.
     */
    private Group group;

    private GroupAvaterView avatarView;
    private GridView gridView;
    private TextView tvName;
    private TextView tvGroupNick;
    private TextView tvAlias;

    private SwitchButton notifySwitch;

    /**
     * Set to group.members when the group arrives and null before that, which makes the adapter
     * show only the add button.
     */
    private List<GroupMember> members;
    private GroupMemberAdapter memberAdapter;
    /**
     * 1 while the switch is on and 0 while it is off. It stays 0 until the switch reports a
     * change, and onDestroy compares it with group.recieveNotify to decide whether to sync.
     */
    private int receiveNotify;
    private UserDataClient api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_group_setting);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarDarkMode();

        ((TextView) findViewById(R.id.tv_title)).setText("更多");

        avatarView = (GroupAvaterView) findViewById(R.id.iv_avatar);
        tvAlias = (TextView) findViewById(R.id.tv_alias);
        notifySwitch = (SwitchButton) findViewById(R.id.switch_notify);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvGroupNick = (TextView) findViewById(R.id.tv_group_nick);
        gridView = (GridView) findViewById(R.id.grid_view);

        groupId = getIntent().getLongExtra("gid", 0);

        new GridLayoutManager(this, 6);
        memberAdapter = new GroupMemberAdapter();
        gridView.setAdapter(memberAdapter);

        // The callback can arrive off the main thread, so every view change is wrapped in
        // runOnUiThread.
        GroupCache.getGroup(groupId, new GroupCache.Callback2() {
            @Override
            public void onGet(final Object object) {
                handleGroup((Group) object);
            }

            @Override
            public void onFail(String error) {

            }

            public void handleGroup(Group group) {
                GroupSettingActivity.this.group = group;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avatarView.showMembers(GroupSettingActivity.this.group.members, 0);
                        tvName.setText(GroupSettingActivity.this.group.name + "(" + GroupSettingActivity.this.group.members.size() + ")");
                        tvGroupNick.setText(GroupSettingActivity.this.group.nickname);
                        members = GroupSettingActivity.this.group.members;
                        memberAdapter.notifyDataSetChanged();
                        // Rows needed for the members plus the add slot at six per row, rounded
                        // up. For example, 13 members give 14 slots, and 14 / 6 = 2 plus 1 for the
                        // remainder gives 3 rows. The cap of 4 rows of 49dp keeps larger groups
                        // inside a fixed-height grid.
                        int row = (members.size() + 1) / 6 + ((members.size() + 1) % 6 == 0 ? 0 : 1);
                        if (row > 4) row = 4;
                        gridView.getLayoutParams().height = DisplayUtils.dpToPx(GroupSettingActivity.this, row * 49);
                    }
                });
            }
        });
        // Deferred through the view's message queue. A stored receive_notify of 1 shows the switch
        // off, and any other value, including no stored row, shows it on.
        notifySwitch.post(new Runnable() {
            @Override
            public void run() {
                ChatSettingData settingData = ChatSettingDataDAO.getChatSettingData(groupId + "", 1);
                if (settingData != null && settingData.receive_notify == 1) {
                    notifySwitch.setChecked(false);
                } else {
                    notifySwitch.setChecked(true);
                }
            }
        });
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on stores mute 0 under type 1 for this group id, and switching off
                // stores mute 1. The database is written on every toggle, while the server is
                // updated only in onDestroy.
                if (isChecked) {
                    receiveNotify = 1;
                    ChatSettingDataDAO.saveOrUpdateMute(groupId + "", 1, 0);
                } else {
                    receiveNotify = 0;
                    ChatSettingDataDAO.saveOrUpdateMute(groupId + "", 1, 1);
                }
            }
        });
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.view_group_nick).setOnClickListener(clickListener);
        findViewById(R.id.btn_quit_group).setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        // Sends only when the group has loaded and the switch value differs from it. The request
        // starts as the activity is destroyed, and on a successful result the callback copies the
        // value into group.recieveNotify.
        if (group != null && receiveNotify != group.recieveNotify) {
            getApi().updateGroupSetting(groupId, "receive_notify", String.valueOf(receiveNotify), new UICallBack() {
                @Override
                public void onUICallBack(Object o) {
                    handleResult((BaseResult) o);
                }

                public void handleResult(BaseResult result) {
                    if (result != null && result.isSuccess()) {
                        group.recieveNotify = receiveNotify;
                    }
                }
            });
        }
        super.onDestroy();
    }

    /**
     * Shared by the back arrow, the nickname row and the quit button, and chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                // On success this deletes the local mailbox entry for the group (type 1) and
                // clears the group through groupQuitHandler before closing. The progress dialog is
                // dismissed before the result is checked.
                case R.id.btn_quit_group: {
                    showProgressDialog("");
                    getApi().dismissGroup(groupId, new UICallBack() {
                        @Override
                        public void onUICallBack(Object o) {
                            handleResult((BaseResult) o);
                        }

                        public void handleResult(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                ToastHelper.showSuccessToast(getActivityContext(), "已退出", 0);
                                MailBoxDAO.deleteMailBox(groupId + "", 1);
                                ProtocolHandlers.getInstance().groupQuitHandler.clearGroup(groupId);
                                finish();
                            }
                        }

                        @Override
                        protected void onTipError(String tip) {
                            // Error text from the call is shown as a toast, and the screen stays
                            // open.
                            showToast(tip);
                        }
                    });
                    break;
                }
                case R.id.view_group_nick: {
                    // Opens the editor for this group id with a title and a hint. The edited text
                    // comes back through onActivityResult under "result".
                    EditUserOrGroupActivity.start(GroupSettingActivity.this, 1, 2,
                            String.valueOf(groupId), "备注昵称",
                            "请输入备注名称...");
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is treated as the nickname edit, and the request code is
        // not checked. A null "result" extra leaves the label empty.
        if (resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            tvGroupNick.setText(result);
            if (group != null) {
                group.nickname = result;
            }
        }
    }

    private Context getActivityContext() {
        return this;
    }

    /**
     * Created on first use and reused by later calls.
     */
    private UserDataClient getApi() {
        if (api == null) {
            api = new UserDataClient();
        }
        return api;
    }

    /**
     * Backs the grid. Positions 0 to size-1 are member avatars and the last position is the
     * add-member button, so a group of 5 shows 6 cells.
     */
    private class GroupMemberAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public int getCount() {
            // One extra slot for the add button. With no members loaded, only that button is
            // shown.
            return members == null ? 1 : members.size() + 1;
        }

        public GroupMember getMember(int position) {
            return members == null ? null : members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view type picks the cell kind. Because getViewTypeCount returns 2, convertView
            // is only handed back for a cell of the same type.
            int type = getItemViewType(position);
            View view = convertView;

            if (type == 0) {
                if (view == null) {
                    // Member cells are 43dp circular images, created once and then refilled with
                    // each member's avatar.
                    view = new CircularImageView(parent.getContext());
                    int size = DisplayUtils.dpToPx(getActivityContext(), 43.0F);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                AvatarLoader.loadAvatar((ImageView) view, (UserInfo) members.get(position));
            } else {
                // The add button's click listener is attached only when the view is created, and
                // recycled add cells keep it.
                if (view == null) {
                    view = new ImageView(getActivityContext());
                    int size = DisplayUtils.dpToPx(getActivityContext(), 43.0F);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    ((ImageView) view).setImageResource(R.drawable.chat_button_add_member_selector);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // There is nothing to add to until the group has loaded.
                            if (group == null) {
                                return;
                            }
                            CreateGroupDialog dialog = new CreateGroupDialog(GroupSettingActivity.this);
                            // The jids of current members are excluded, so the picker cannot offer
                            // people already in the group.
                            final List<String> jids = new ArrayList<String>();
                            if (group.members != null) {
                                for (GroupMember group : group.members) {
                                    jids.add(group.jid);
                                }
                            }
                            dialog.setExcludedJids(jids);
                            dialog.setResultListener(new BaseSelectDialog.ResultListener() {
                                @Override
                                public void onResult(int code, List<UGCSender> datas) {
                                    // -1 equals Activity.RESULT_OK. Any other code, or an empty or
                                    // null selection, sends no request.
                                    if (code == -1) {
                                        if (datas != null && datas.size() > 0) {
                                            // 添加成员
                                            List<String> uids = new ArrayList<String>();
                                            // The request carries the uids of the picked senders,
                                            // while the exclusion list above was built from jids.
                                            for (UGCSender sender : datas) {
                                                uids.add(sender.uid);
                                            }
                                            GroupAddMembersReq data = new GroupAddMembersReq();
                                            data.groupId = groupId;
                                            data.memberList = uids;
                                            new GroupRequest().addGroupMembers(data, new UICallBack() {
                                                @Override
                                                public void onUICallBack(Object o) {
                                                    handleResult((BaseResult) o);
                                                }

                                                // On this callback the group is reloaded from the
                                                // server through GroupCache behind a progress
                                                // dialog.
                                                public void handleResult(BaseResult result) {
                                                    showToast("添加成员成功");
                                                    showProgressDialog("更新群数据");
                                                    GroupCache.refreshGroupMembers(group, new GroupCache.Callback2() {
                                                        @Override
                                                        public void onGet(Object object) {
                                                            handleGroup((Group) object);
                                                        }

                                                        @Override
                                                        public void onFail(String error) {
                                                            // Hides the dialog and reports the failure on the UI
                                                            // thread, and the grid is left as it was.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dismissProgressDialog();
                                                                    showToast("更新群数据失败");
                                                                }
                                                            });
                                                        }

                                                        // Recomputes the grid height from the members field,
                                                        // using the same six-per-row count and four-row cap
                                                        // as the first load.
                                                        public void handleGroup(Group group) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dismissProgressDialog();
                                                                    memberAdapter.notifyDataSetChanged();
                                                                    int row = (members.size() + 1) / 6 + ((members.size() + 1) % 6 == 0 ? 0 : 1);
                                                                    if (row > 4) row = 4;
                                                                    gridView.getLayoutParams().height = DisplayUtils.dpToPx(GroupSettingActivity.this, row * 49);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }

                                                @Override
                                                protected void onTipError(String tip) {
                                                    // Runs the base handling first, then shows a fixed
                                                    // failure toast.
                                                    super.onTipError(tip);
                                                    showToast("添加成员失败");
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is for any index below members.size(). Type 1 is for the index equal to the
            // size, which is the add slot, and for every index while members is null.
            if (members != null && members.size() != position) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }
}
