/*
 * Settings screen for one friend, identified by the "jid" intent extra, showing avatar, nickname
 * and alias from UserInfoCache. It offers alias editing, opening the profile, reporting,
 * blacklisting, deleting the friend and a notification switch. The switch writes the mute flag to
 * the local chat-setting store at once, while the server copy is pushed only in onStop when
 * notifyValue differs from friendInfo.receive_notify. Alias edits come back through
 * onActivityResult and update both the label and friendInfo. Network calls share one lazily
 * created UserDataClient.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.ChatSettingData;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatSettingDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.SwitchButton;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendSettingActivity extends QDActivity{

    /**
     * Taken from UserInfoCache and dereferenced in onCreate without a null check, so the friend
     * must already be cached when this screen starts.
     */
    private UserInfo friendInfo;
    private String friendJid;
    private ImageView avatarView;
    private TextView aliasView;
    private Dialog dialog;
    private UserDataClient dataRequest;
    private TextView nameView;
    private TextView blacklistView;
    private SwitchButton notifySwitch;
    /**
     * 1 when notifications are on, 0 when off; it stays 0 until the switch listener runs, and
     * onStop compares it with friendInfo.receive_notify.
     */
    private int notifyValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_friend_setting);
        getTintManager().setTintColor(Color.TRANSPARENT);
        setStatusBarDarkMode();
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("更多");
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        aliasView = (TextView) findViewById(R.id.tv_alias);
        notifySwitch = (SwitchButton) findViewById(R.id.switch_notify);
        nameView = (TextView) findViewById(R.id.tv_name);
        blacklistView = (TextView) findViewById(R.id.tv_blacklist);
        // Every later lookup, local store write and request is keyed by this jid.
        friendJid = getIntent().getStringExtra("jid");
        friendInfo = UserInfoCache.getInstance().getUserInfo(friendJid);
        AvatarLoader.load(avatarView, friendInfo);
        nameView.setText(friendInfo.nickname);
        aliasView.setText(friendInfo.alias);
        // An is_blacklist of 1 means already blacklisted; any other value shows the option to
        // blacklist.
        if (friendInfo.is_blacklist == 1) {
            blacklistView.setText("解除黑名单");
        } else {
            blacklistView.setText("拉黑");
        }
        // Posted, so the stored setting is applied only after onCreate returns, by which time the
        // change listener below is already attached.
        notifySwitch.post(new Runnable() {
            @Override
            public void run() {
                ChatSettingData chatSettingData = ChatSettingDataDAO.getChatSettingData(friendJid, 0);
                // In the local store receive_notify 1 means muted, so the switch is shown off; no
                // stored row or any other value shows it on.
                if (chatSettingData != null && chatSettingData.receive_notify == 1) {
                    notifySwitch.setChecked(false);
                } else {
                    notifySwitch.setChecked(true);
                }
            }
        });
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two flags run opposite ways: checked sets notifyValue 1 but stores mute 0;
                // unchecked sets notifyValue 0 and stores mute 1.
                if (isChecked) {
                    notifyValue = 1;
                    ChatSettingDataDAO.saveOrUpdateMute(friendJid, 0, 0);
                } else {
                    notifyValue = 0;
                    ChatSettingDataDAO.saveOrUpdateMute(friendJid, 0, 1);
                }
            }
        });
        findViewById(R.id.view_alias).setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.view_report).setOnClickListener(clickListener);
        findViewById(R.id.view_blacklist).setOnClickListener(clickListener);
        findViewById(R.id.btn_delete_friend).setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is treated as the alias edit's reply, whatever the request code, and data
        // must then carry the "result" extra.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            aliasView.setText(result);
            friendInfo.alias = result;
        }
    }

    /**
     * 加入黑名单的确认弹窗
     */
    private void showBlacklistDialog() {
        // Position 0 confirms and position 1 cancels; the switch below handles only 0, so
        // cancelling just closes the dialog.
        List<String> mList = new ArrayList<>();
        mList.add("确定");
        mList.add("取消");
        dialog = DialogUtils.generateLongTitleListDialog(getActivityContext(), mList, "加入黑名单，你将不再收到对方的消息", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed and cleared before acting, whichever item was picked.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                switch (position) {
                    //确定
                    case 0:
                        showProgressDialog("");
                        getDataRequest().addToBlacklist(new String[]{friendJid}, new UICallBack<BaseResult>() {
                            @Override
                            public void onUICallBack(BaseResult baseResult) {
                                dismissProgressDialog();
                                if (baseResult != null && baseResult.isSuccess()) {
                                    // Setting the flag makes later taps on the blacklist row do
                                    // nothing, since the click handler opens this dialog only when
                                    // the flag is not 1.
                                    friendInfo.is_blacklist = 1;
                                    blacklistView.setText("已拉黑");
                                    ToastHelper.showSuccessToast(getActivityContext(), "已拉黑", Toast.LENGTH_SHORT);
                                } else {
                                    ToastHelper.showErrorToast(getActivityContext(), "拉黑失败，请重试", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        break;

                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onStop() {
        // Example: the friend was stored with receive_notify 1 and the switch ends off, so
        // notifyValue is 0, the values differ and "0" is sent; equal values send nothing.
        if (notifyValue != friendInfo.receive_notify) {
            getDataRequest().updateFriendExtra(friendJid, "recevie_notify", String.valueOf(notifyValue), new NetCallback<BaseResult, String>() {
                @Override
                public void onFailed(String s) {

                }

                @Override
                public void onSuccess(BaseResult result) {
                    if (result != null && result.isSuccess()) {
                        friendInfo.receive_notify = notifyValue;
                    }
                }
            });
        }
        super.onStop();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.iv_avatar:
                    ProfileActivity.start(FriendSettingActivity.this, null, friendJid);
                    break;
                case R.id.view_alias:
                    EditUserOrGroupActivity.start(FriendSettingActivity.this, 1, 0, friendJid, "备注昵称", friendInfo.alias);
                    break;
                case R.id.view_report:
                    // No progress dialog is shown here; the outcome is reported only by a success
                    // or error toast.
                    getDataRequest().sendResourceMessage(friendJid, 0L, 0L, 0, null, new UICallBack<BaseResult>() {
                        @Override
                        public void onUICallBack(BaseResult result) {
                            if (result != null && result.isSuccess()) {
                                ToastHelper.showSuccessToast(getActivityContext(), "已举报", Toast.LENGTH_SHORT);
                            } else {
                                ToastHelper.showErrorToast(getActivityContext(), "举报失败，请重试", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    break;
                case R.id.view_blacklist:
                    // When the friend is already blacklisted the tap does nothing.
                    if (friendInfo.is_blacklist != 1) {
                        showBlacklistDialog();
                    }
                    break;
                case R.id.btn_delete_friend:
                    showProgressDialog("");
                    // On success the friend's mailbox (type 0) is deleted and friendRemoveHandler
                    // drops the friend before the screen closes. On failure the error id is shown
                    // and the screen stays open.
                    getDataRequest().removeFriends(new String[]{friendJid}, new UICallBack<BaseResult>() {
                        @Override
                        public void onUICallBack(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                ToastHelper.showSuccessToast(getActivityContext(), "已解除好友关系", Toast.LENGTH_SHORT);
                                MailBoxDAO.deleteMailBox(friendJid, 0);
                                ProtocolHandlers.getInstance().friendRemoveHandler.removeFriend(friendJid);
                               finish();
                            }
                        }

                        @Override
                        protected void onTipError(String errorId) {
                            ToastHelper.showErrorToast(getActivityContext(), errorId, Toast.LENGTH_SHORT);
                        }
                    });
                    break;
            }
        }
    };

    private Context getActivityContext() {
        return this;
    }

    /**
     * Created on first use and then reused for every request this screen makes.
     */
    private UserDataClient getDataRequest() {
        if (dataRequest == null) {
            dataRequest = new UserDataClient();
        }
        return dataRequest;
    }

}
