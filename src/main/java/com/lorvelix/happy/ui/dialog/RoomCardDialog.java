/*
 * Shows a card describing one room from a RoomInfo: type, number, game and seats, plus creator,
 * declaration, follower count and entry rule for non-temporary rooms. onCreate inflates the
 * layout, binds every view and calls refresh. refresh decides what to show from the room type and
 * from whether the current user's jid matches the room's jid. All clicks go through one listener:
 * creator and follow are handed to a caller-set RoomCardListener. The other buttons open the fans
 * dialog, the edit activities, the game rules page, the invite dialog or a report menu, or finish
 * the host activity.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.EditRoomPermissionActivity;
import com.lorvelix.happy.ui.activity.EditRoomSpeechActivity;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.session.GameListManager;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;

public class RoomCardDialog extends Dialog {

    /**
     * The constructor casts its context to this type, so it must be a QDActivity.
     */
    private QDActivity activity;
    private RoomInfo roomInfo;
    private RoomCardListener listener;

    private TextView typeText;
    private TextView roomNumText;
    private TextView gameNameText;
    private TextView gamerCountText;
    private TextView nicknameText;
    private TextView speechText;
    private TextView fansText;
    private TextView permissionText;

    private View creatorView;
    private View desView;
    private View fansView;
    private View permissionView;
    private View reportButton;

    private TextView followButton;
    private View ruleButton;
    private View inviteButton;
    private View quitButton;

    private ImageView avatarView;

    /**
     * The report menu currently open, kept so its item handler can dismiss it; null when none is
     * open.
     */
    private Dialog reportDialog;

    public interface RoomCardListener{
        void onFollowClicked();
        void onCreatorClicked();
    }

    public RoomCardDialog(Context context, RoomInfo roomInfo){
        super(context, R.style.FullScreenDialog_ScaleIn);
        this.activity = (QDActivity) context;
        this.roomInfo = roomInfo;
        // A click on the window content view dismisses the card.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_room_card);
        bindViews();
        refresh();
    }

    /**
     * Rebuilds the card from the current roomInfo fields, so it can be called again after they
     * change; does nothing when roomInfo is null.
     */
    public void refresh(){
        if(roomInfo == null){
            return ;
        }
        // Type 0 is shown as a temporary room, with the creator, declaration, fans and permission
        // rows and the follow button hidden; any other type is shown as a VIP room.
        if(roomInfo.type == 0){
            creatorView.setVisibility(View.GONE);
            desView.setVisibility(View.GONE);
            fansView.setVisibility(View.GONE);
            permissionView.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            typeText.setText("临时房间");
        }else{
            typeText.setText("VIP包间");

            nicknameText.setText(roomInfo.userInfo.nickname);
            AvatarLoader.load(avatarView, roomInfo.userInfo);

            speechText.setText(roomInfo.declaration);
            fansText.setText(String.valueOf(roomInfo.follower_count));
            // enter_priv 0 shows quick entry; any other value shows password entry.
            if(roomInfo.enter_priv == 0){
                permissionText.setText("允许快速进入");
            }else{
                permissionText.setText("凭密码进入");
            }


            // When the current user's jid differs from the room jid, the declaration and
            // permission rows lose their compound drawables, and follow and report are shown. When
            // the jids match, both buttons are hidden.
            if(!UserSession.getCurrentUser().jid.equals(roomInfo.room_jid)){
                speechText.setCompoundDrawables(null,null,null,null);
                permissionText.setCompoundDrawables(null,null,null,null);
                followButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
                // The follow button's text and colors only reflect isFollow; the click itself is
                // handed to the listener.
                if(roomInfo.isFollow){
                    followButton.setText("已关注");
                    followButton.setTextColor(Color.BLACK);
                    followButton.setBackgroundResource(R.drawable.room_btn_g_no_selector);
                }else{
                    followButton.setText("关注包间");
                    followButton.setTextColor(Color.WHITE);
                    followButton.setBackgroundResource(R.drawable.room_btn_g_selector);
                }
            }else{
                reportButton.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
            }

            // With no followers, the fans row also loses its drawable.
            if(roomInfo.follower_count == 0){
                fansText.setCompoundDrawables(null,null,null,null);
            }
        }

        // Example: 3 players online with 6 open seats shows "3/6"; these three fields are filled
        // for every room type.
        gamerCountText.setText(roomInfo.online_players + "/" + roomInfo.seat_open);
        roomNumText.setText(String.valueOf(roomInfo.room_id));
        gameNameText.setText(roomInfo == null? "未知游戏" : roomInfo.game_name);

    }

    private void bindViews(){
        typeText = (TextView) findViewById(R.id.tv_room_type);
        roomNumText = (TextView) findViewById(R.id.tv_room_num);
        gameNameText = (TextView) findViewById(R.id.tv_game_name);
        gamerCountText = (TextView) findViewById(R.id.tv_gamer_count);

        speechText = (TextView) findViewById(R.id.tv_speech);
        fansText = (TextView) findViewById(R.id.tv_fans);
        permissionText = (TextView) findViewById(R.id.tv_perimssion);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);

        creatorView = findViewById(R.id.view_creator);
        desView = findViewById(R.id.view_des);
        fansView = findViewById(R.id.view_fans);
        permissionView = findViewById(R.id.view_permission);

        reportButton = findViewById(R.id.btn_report);
        followButton = (TextView) findViewById(R.id.btn_follow);
        ruleButton = findViewById(R.id.btn_rule);
        inviteButton = findViewById(R.id.btn_invite);
        quitButton = findViewById(R.id.btn_quit);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);


        creatorView.setOnClickListener(clickListener);
        fansView.setOnClickListener(clickListener);
        permissionView.setOnClickListener(clickListener);
        desView.setOnClickListener(clickListener);

        followButton.setOnClickListener(clickListener);
        ruleButton.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
        quitButton.setOnClickListener(clickListener);
        reportButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_creator:
                    if(listener != null){
                        listener.onCreatorClicked();
                    }
                    break;
                case R.id.view_fans:
                    // Opens a fans list for the same room on top of the host activity.
                    RoomFansDialog fansDialog = new RoomFansDialog(activity, roomInfo);
                    fansDialog.show();
                    break;
                case R.id.view_permission:
                    // Request code 2 is passed for permission editing and 1 for declaration
                    // editing.
                    EditRoomPermissionActivity.start(activity, 2, roomInfo);
                    break;
                case R.id.view_des:
                    EditRoomSpeechActivity.start(activity, 1, roomInfo);
                    break;
                case R.id.btn_follow:
                    if(listener != null){
                        listener.onFollowClicked();
                    }
                    break;
                case R.id.btn_rule:
                    // Opens, in a web view, the intro of the game that GameListManager finds for
                    // game_id.
                    WebViewActivity.start(activity, GameListManager.getInstance().findGameById(roomInfo.game_id).intro);
                    break;
                case R.id.btn_invite:
                    DialogUtils.generateInvokeFriendsDialog(activity, roomInfo.room_id);
                    break;
                case R.id.btn_quit:
                    // Quit finishes the host activity, not just this dialog.
                    activity.finish();
                    break;
                case R.id.btn_report:
                    showReportDialog();
                    break;
                default:
                    break;

            }
        }
    };

    public void setListener(RoomCardListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a two-item menu; position 0 sends the report and position 1 only closes the menu.
     */
    private void showReportDialog() {
        ArrayList<String> items = new ArrayList<>(2);
        items.add("举报");
        items.add("取消");
        reportDialog = DialogUtils.generateListDialog(activity, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is closed and cleared first, whichever item was picked.
                if(reportDialog != null){
                    reportDialog.dismiss();
                    reportDialog = null;
                }
                if(position == 0){
                    activity.showProgressDialog("");
                    UserDataClient userDataClient = new UserDataClient();
                    // Reports this room by its jid and id; the progress dialog is dismissed and
                    // the outcome is shown as a success or error toast.
                    userDataClient.sendResourceMessage(roomInfo.room_jid, (int)roomInfo.room_id, 9L, 9, "", new UICallBack() {
                        @Override
                        public void onUICallBack(Object result) {
                            handleResult((BaseResult)result);
                        }

                        public void handleResult(BaseResult result) {
                            if(activity != null){
                                activity.dismissProgressDialog();
                            }
                            // A null result counts as a failure.
                            if (result != null && result.isSuccess()) {
                                ToastHelper.showSuccessToast(RoomCardDialog.this.getContext(), "已举报", 0);
                            } else {
                                ToastHelper.showErrorToast(RoomCardDialog.this.getContext(), "举报失败，请重试", 0);
                            }
                        }
                    });
                }
            }
        });
        reportDialog.show();
    }
}
