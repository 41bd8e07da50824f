/*
 * Shows a full-screen card for one room user and turns its buttons into room actions: opening
 * profiles, kicking, sending flowers, @-mentioning, adding a friend and playing the user's voice
 * clip. The constructor binds the views and starts two requests. One fetches the full user, which
 * replaces userInfo and fills the views through refreshView; the other fetches the kick cost into
 * kickCost. kickUser runs a fixed chain of checks before it confirms and hands the kick to
 * GameRoomModel. One MediaPlayer is reused across voice taps and released in onStop, and profile,
 * chat and new-friend events leave as broadcasts.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.GameInfo;
import com.lorvelix.entity.Lover;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.model.GameRoomModel;
import com.lorvelix.happy.ui.tools.IconManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AddFriendResult;
import com.lorvelix.network.http.data.result.KickRoommateCostResult;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.session.UserInfoLoader;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Locale;

public class UserCardDialog extends Dialog{

    private static final String TAG = "UserCardDialog";

    private TextView keeperText;
    private TextView userNameText;
    private ImageView genderImage;

    private TextView ageText;
    private TextView locationText;
    private TextView levelText;
    private TextView signatureText;
    private TextView titleText;

    private TextView goldText, roseText, atButton;
    private View keeperView, tirenView;
    private TextView songhuaButton, friendButton;
    private QDActivity activity;

    private UserInfo userInfo;
    private RoomInfo roomInfo;
    private ImageView keeperImage;
    private ImageView avatarImage;
    private ImageView keeperCrown;
    private OnActionListener listener;
    private ImageView avatarCrown, voiceIcon;
    /**
     * -1 means no game is set, and refreshGameTitle then hides the title.
     */
    private int gameId = -1;

    // other helper
    private UserDataClient httpHelper;
    private GameRoomModel roomManager;
    /**
     * -1 means the cost is unknown; it is filled by the server reply in loadKickCost or by
     * calcKickCost on the first kick attempt.
     */
    private int kickCost;
    /**
     * Both flags are recomputed in refreshView from the fully loaded user, so they stay false
     * until that load succeeds.
     */
    private boolean isSelf = false, isRoomOwner = false;
    /**
     * When true, any viewer who does not own the room gets a notice instead of a kick.
     */
    private boolean kickLocked = false;

    // confirm dialog currently shown
    private Dialog confirmDialog = null;
    /**
     * The same player is reused for replays while voicePrepared is true, so a second tap rewinds
     * instead of downloading the clip again.
     */
    private MediaPlayer voicePlayer;
    private boolean isVoicePlaying = false, voicePrepared = false;

    public UserCardDialog(Context context, UserInfo userInfo, RoomInfo roomInfo,
        GameRoomModel roomManager, OnActionListener listener) {
        super(context, R.style.FullScreenDialog_ScaleIn);

        Log.d(TAG, "UserCardDialog: ....");
        this.kickCost = -1;

        // The cast requires the caller to pass a QDActivity as context; other contexts throw
        // ClassCastException here.
        activity = (QDActivity)context;
        this.userInfo = userInfo;
        this.roomInfo = roomInfo;
        this.listener = listener;
        this.roomManager = roomManager;

        // A tap on the content root that no clickable child consumes closes the card.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // bindViews must follow setContentView because findViewById searches the inflated layout,
        // and loadUserDetail comes last because its callbacks write into those views.
        setContentView(R.layout.layout_user_card);
        bindViews();

        loadUserDetail();
    }

    /**
     * Can be called before or after the user details arrive, since refreshView runs
     * refreshGameTitle again once they do.
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
        refreshGameTitle();
    }

    public void setKickLocked(boolean lock) {
        this.kickLocked = lock;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing and nulling the player stops playback after the card closes, and the null
        // makes the next playVoice build a fresh player.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        isVoicePlaying = false;
    }

    private void bindViews() {
        keeperView = findViewById(R.id.view_keeper);
        tirenView = findViewById(R.id.v_tiren);
        keeperText = (TextView)findViewById(R.id.tv_keeper);
        userNameText = (TextView)findViewById(R.id.tv_user_name);
        ageText = (TextView)findViewById(R.id.tv_age);
        locationText = (TextView)findViewById(R.id.tv_location);
        levelText = (TextView)findViewById(R.id.tv_level);
        signatureText = (TextView)findViewById(R.id.tv_signature);
        titleText = (TextView)findViewById(R.id.tv_title);
        goldText = (TextView)findViewById(R.id.tv_gold_number);
        roseText = (TextView)findViewById(R.id.tv_rose_number);
        songhuaButton = (TextView)findViewById(R.id.btn_songhua);
        friendButton = (TextView)findViewById(R.id.btn_friend);
        atButton = (TextView)findViewById(R.id.btn_at);
        keeperImage = (ImageView)findViewById(R.id.iv_keeper);
        keeperCrown = (ImageView)findViewById(R.id.iv_keeper_crown);
        avatarImage = (ImageView)findViewById(R.id.iv_avatar);
        avatarCrown = (ImageView)findViewById(R.id.iv_avatar_crown);
        voiceIcon = (ImageView)findViewById(R.id.iv_voice_icon);
        genderImage = (ImageView) findViewById(R.id.iv_gender);

        avatarImage.setOnClickListener(clickListener);
        keeperView.setOnClickListener(clickListener);
        tirenView.setOnClickListener(clickListener);
        voiceIcon.setOnClickListener(clickListener);
        songhuaButton.setOnClickListener(clickListener);
        friendButton.setOnClickListener(clickListener);
        atButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_profile).setOnClickListener(clickListener);
    }

    private void loadUserDetail() {
        // With no user nothing is loaded, so neither the detail request nor the kick-cost request
        // is sent.
        if (userInfo != null) {
            UserInfoLoader.getInstance().load(userInfo.jid, new NetCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleUserInfo((UserInfo)data);
                }

                public void handleUserInfo(UserInfo userInfo) {
                    // Swaps the partial user passed to the constructor for the full record; every
                    // later handler reads this field.
                    UserCardDialog.this.userInfo = userInfo;
                    refreshView();
                }

                @Override
                public void onFailed(Object data) {
                    handleError((String)data);
                }

                public void handleError(String errorMsg) {
                    Log.e(TAG, "onFailed: get detail user info failed: " + errorMsg);
                }
            });

            loadKickCost();
        }
    }

    private void refreshView() {
        if (userInfo == null) {
            Log.e(TAG, "updateView: user info is null");
            return;
        }

        if (tirenView == null) {
            return;
        }

        // Identity is decided by jid, so the kick view is hidden when the card shows the signed-in
        // user.
        isSelf = userInfo.jid.equals(UserSession.getCurrentUser().jid);
        // The room's room_jid is compared as the owner's jid, and kickUser later reads this flag.
        if(roomInfo != null)
            isRoomOwner = userInfo.jid.equals(roomInfo.room_jid);
        if (isSelf) {
            tirenView.setVisibility(View.GONE);
        }

        // Only the first entry of love_list is shown as the keeper, with its flower count in the
        // description.
        if (userInfo.love_list != null && userInfo.love_list.size() > 0) {
            keeperView.setVisibility(View.VISIBLE);
            Lover lover = userInfo.love_list.get(0);
            ImageLoader.getInstance().displayImage(
                MediaFileEngine.getDownloadUrl(lover.avatar, "avatar"), keeperImage);
            keeperText.setText(activity.getString(R.string.str_keep_describe, lover.flowers));
        } else {
            keeperView.setVisibility(View.GONE);
        }

        // Friends and the viewer's own card get a chat button; addFriend uses the same test to
        // send a chat broadcast instead of a friend request.
        if (userInfo.is_friend != 0 || isSelf) {
            friendButton.setText(activity.getString(R.string.str_chat));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.room_pop_btn_chat_selector);
            friendButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        if (userInfo.voice == null || userInfo.voice.length() <= 0)
            voiceIcon.setVisibility(View.GONE);

        AvatarLoader.displayAvatar(avatarImage, userInfo);
        userInfo.displayVipFrame(avatarCrown);
        userNameText.setText(userInfo.getName());
        if (UserInfo.isGirl(userInfo.gender)) {
            genderImage.setImageResource(R.drawable.content_icon_women);
            atButton.setText("@她");
        } else {
            genderImage.setImageResource(R.drawable.content_icon_man);
            atButton.setText("@他");
        }
        ageText.setText(userInfo.getAge());
        locationText.setText(userInfo.location);

        levelText.setText(activity.getString(R.string.str_level, userInfo.level));
        signatureText.setText(userInfo.status);

        // Counts above 10000 are shown in units of 万 (ten thousand) with one decimal, so 12345
        // becomes "1.2万", while exactly 10000 stays "10000".
        if (userInfo.flowers_num <= 10000)
            roseText.setText(String.valueOf(userInfo.flowers_num));
        else
            roseText.setText(String.format(Locale.getDefault(), "%.1f万", ((float)userInfo.flowers_num) / 10000.f));

        // The gold total is shortened the same way, so 25000 shows as "2.5万".
        if (userInfo.gold_expense <= 10000)
            goldText.setText(String.valueOf(userInfo.gold_expense));
        else
            goldText.setText(String.format(Locale.getDefault(), "%.1f万", ((float)userInfo.gold_expense) / 10000.f));

        refreshGameTitle();
    }

    /**
     * Shows the title of the entry for this game. It is hidden when there is no game id, no game
     * list, or no entry for this game.
     */
    private void refreshGameTitle() {
        if (titleText != null) {
            if (gameId == -1 || userInfo == null || userInfo.game_list == null || userInfo.game_list.size() <= 0) {
                Log.e(TAG, "updateGameLevel: invalidate params.");
                titleText.setVisibility(View.GONE);
                return;
            }

            // The first entry whose game_id matches wins; if none matches, the title is hidden
            // below.
            for (GameInfo gameInfo : userInfo.game_list) {
                if (gameInfo.game_id == gameId) {
                    titleText.setText(gameInfo.title);
                    titleText.setVisibility(View.VISIBLE);
                    return;
                }
            }

            titleText.setVisibility(View.GONE);
        }
    }

    private void sendProfileBroadcast(String jid) {
        // Sends a "profile" broadcast carrying the jid in user_jid; whichever receiver listens for
        // that action opens the profile.
        Intent intent = new Intent("profile");
        intent.putExtra("user_jid", jid);
        activity.sendBroadcast(intent);
    }

    /**
     * The first check that applies decides: a viewer who owns the room kicks at once with no cost
     * or prompt; an owner target or a locked room gets a notice; a non-VIP viewer gets a buy
     * offer; a viewer whose VIP level is not above the target's gets an upgrade offer; otherwise
     * the cost is checked against gold.
     */
    public void kickUser() {
        UserInfo user = UserSession.getUserInfo();
        // Any confirm dialog still held is cancelled first, so confirmDialog only tracks the
        // newest one.
        if(confirmDialog != null) confirmDialog.cancel();
        if(UserSession.getUserInfo().jid.equals(roomInfo.room_jid)){
            kickRoommate();
        } else if(isRoomOwner || kickLocked){
            confirmDialog = DialogUtils.generateDialog(activity, isRoomOwner ? "对方是房主，不能被踢" : "房间已禁止踢人", activity.getString(R.string.str_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.cancel();
                    }
                });
            confirmDialog.show();
        } else if (user.vip <= 0) {
            confirmDialog = DialogUtils.generateDialog(activity, "你不是会员，不能踢人", "稍后再说", "购买会员", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.start(activity.getApplicationContext(), UrlConfig.getShopUrl());
                }
            });
            confirmDialog.show();
        } else if (user.vip <= userInfo.vip) {
            confirmDialog = DialogUtils.generateDialog(activity, "对方会员等级比你高，不能踢人", "稍后再说", "升级会员", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.start(activity.getApplicationContext(), UrlConfig.getShopUrl());
                }
            });
            confirmDialog.show();
        } else {

            // The server value from loadKickCost is used when it has arrived; otherwise the cost
            // is computed locally and kept for later taps.
            if (kickCost < 0) {
                kickCost = calcKickCost();
            }

            // Stays negative only when calcKickCost meets a VIP level outside 0 to 3, and then
            // nothing is shown.
            if (kickCost < 0) {
                Log.e(TAG, "tiren: can not calculate cost.");
            } else if (kickCost > user.gold_num) {
                confirmDialog = DialogUtils.generateDialog(activity, "金币不足，请充值", "稍后再说", "立刻充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.start(activity.getApplicationContext(), UrlConfig.getGoldsUrl());
                    }
                });
                confirmDialog.show();
            } else {
                String message = String
                    .format(Locale.getDefault(), "把%s踢出房间？\n(需要花费%d金币)", userInfo.getName(),
                        kickCost);
                String kickMessage = "踢了" + (UserInfo.isGirl(userInfo.gender) ? "她" : "他");
                String releaseMessage = "放" + (UserInfo.isGirl(userInfo.gender) ? "她" : "他") + "一马";
                confirmDialog = DialogUtils
                    .generateDialog(activity, message, kickMessage, releaseMessage,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // kickRoommate also dismisses this card, and the confirm dialog is
                                // closed right after.
                                kickRoommate();
                                confirmDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                            }
                        });
                confirmDialog.show();
            }
        }
    }

    /**
     * The first tap, or a tap after an error or onStop, builds a player, swaps in the animated
     * icon and prepares the clip asynchronously; playback and the animation start in onPrepared.
     * Later taps on a prepared player replay it from the start, and isVoicePlaying ignores taps
     * while a clip is preparing or playing.
     */
    private void playVoice() {
        if (userInfo != null) {
            if (isVoicePlaying) {
                Log.w(TAG, "playVoice: is playing...");
                return;
            }

            final AnimationDrawable voiceAnim = (AnimationDrawable)this.activity.getResources()
                .getDrawable(R.drawable.anim_room_voice);

            String voicePath = MediaFileEngine.getDownloadUrl(userInfo.voice, "moment");
            if (voicePlayer == null || !voicePrepared) {
                voicePlayer = new MediaPlayer();
                voiceIcon.setImageDrawable(voiceAnim);
                voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        voicePrepared = true;
                        // onStop may have released and nulled the player before preparation
                        // finished, so start is skipped then.
                        if (voicePlayer != null) {
                            voicePlayer.start();
                            voiceAnim.start();
                        }
                    }
                });

                voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        isVoicePlaying = false;
                        voiceAnim.stop();
                    }
                });

                voicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Clearing voicePrepared makes the next tap build a new player, since this
                        // one is released here.
                        voicePrepared = false;
                        isVoicePlaying = false;
                        // A clip that failed to prepare never started, and pausing it would throw.
                        if (voicePlayer.isPlaying()) {
                            voicePlayer.pause();
                        }
                        voicePlayer.reset();
                        voicePlayer.release();
                        Log.e(TAG, String.format("MediaPlayer onError: (w, e) = (%d, %d)", what, extra));
                        voiceAnim.stop();
                        return false;
                    }
                });

                try {
                    // Set before the async prepare so taps during preparation are ignored.
                    isVoicePlaying = true;
                    voicePrepared = false;
                    voicePlayer.setDataSource(activity.getApplicationContext(), Uri.parse(voicePath));
                    voicePlayer.prepareAsync();
                } catch (IOException e) {
                    // setDataSource failed, so the flag is cleared to let another tap retry;
                    // voicePrepared is still false, so that tap builds a new player.
                    isVoicePlaying = false;
                    e.printStackTrace();
                }
            } else {
                isVoicePlaying = true;
                // Playback that has completed sits at the end of the clip, so it must be rewound
                // before start.
                voicePlayer.seekTo(0);
                voicePlayer.start();
                // The icon still holds the first play's animation, which its completion stops.
                ((AnimationDrawable) voiceIcon.getDrawable()).start();
            }
        }
    }

    public void addFriend() {
        // A user whose value is above zero needs a confirmation that names the rose gift;
        // otherwise the request goes out at once.
        if (userInfo.is_friend == 0 && !isSelf) {
            if (userInfo.value > 0) {
                DialogUtils.generalAddFriendDialog(getContext(),
                    "确定加" + userInfo.nickname + "为好友吗？\n你需要赠送" + userInfo.getThirdGender()
                        + userInfo.value + "玫瑰", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doAddFriend();
                        }
                    }).show();
            } else {
                doAddFriend();
            }
        } else {
            // Friends and the viewer's own card send a "chat" broadcast with the jid instead of a
            // request.
            Intent intent = new Intent("chat");
            intent.putExtra("user_jid", userInfo.jid);
            activity.sendBroadcast(intent);
        }
    }

    private void doAddFriend() {
        getHttpHelper().addFriend(userInfo.jid, userInfo.nickname, new UICallBack() {
            @Override
            public void onUICallBack(Object obj) {
                handleAddFriendResult((AddFriendResult)obj);
            }

            public void handleAddFriendResult(AddFriendResult result) {
                // On success the user is marked a friend locally and sent out in an
                // "add_friend_msg" broadcast, so listeners see the updated is_friend.
                if (result != null && result.isSuccess()) {
                    userInfo.is_friend = 1;
                    Intent intent = new Intent("add_friend_msg");
                    intent.putExtra("user_info", userInfo);
                    getContext().sendBroadcast(intent);

                    // With nothing gained or spent a plain toast is shown; otherwise IconManager
                    // replaces the /IC001 and /IC002 tokens in the text with icons placed before
                    // the flower and spend counts.
                    if (result.spend == 0 && result.flowers == 0) {
                        ToastHelper.showSuccessToast(getContext(), "加好友成功",
                            Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showSuccessToast(getContext(), IconManager
                            .getInstance(QDApplication.getAppContext()).replaceWithIcons(
                                "加好友成功!\n/IC001" + result.flowers + "花费了你/IC002"
                                    + result.spend,
                                ToastHelper.getDefaultTextSize()), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getContext(), msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Created on first use and reused for later requests from this card.
     */
    private UserDataClient getHttpHelper() {
        if (httpHelper == null) {
            httpHelper = new UserDataClient();
        }

        return httpHelper;
    }

    private void loadKickCost() {
        if (userInfo != null) {
            RoomRequest.getInstance().kickRoommate(userInfo.jid, new NetCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleKickCost((KickRoommateCostResult)data);
                }

                public void handleKickCost(KickRoommateCostResult kickRoommateCostRequestResult) {
                    Log.d(TAG, "getKickRoommateCost: cost = " + kickRoommateCostRequestResult.need);
                    // Overwrites any locally computed cost, so taps after the reply use the server
                    // figure.
                    kickCost = kickRoommateCostRequestResult.need;
                }

                @Override
                public void onFailed(Object data) {
                    handleError((String)data);
                }

                public void handleError(String errorMsg) {
                    Log.e(TAG, "getKickRoommateCost: " + errorMsg);
                }
            });
        }
    }

    private void kickRoommate() {
        if (userInfo != null) {
            // GameRoomModel carries out the kick, and the card is closed.
            roomManager.kickUser(userInfo.jid);
            dismiss();
        }
    }

    /**
     * 计算踢人金币消耗，会员等级加成后最低 200
     * @return 踢人费用
     */
    private int calcKickCost() {
        // The base from the target's level is scaled by the target's VIP level: x1 at VIP 0, x1.5
        // at VIP 1, x3 at VIP 2, x10 at VIP 3. For VIP 1 to 3 the cost stays 200 when the scaled
        // value is under 200. Level 10 gives base 100, so VIP 0 costs 100, VIP 1 costs 200 (150 is
        // under 200) and VIP 2 costs 300; any other VIP level returns -1.
        if (userInfo == null) {
            return -1;
        }

        int cost = 200;
        int baseCost = baseKickCost();
        switch (userInfo.vip) {
            case 0:
                cost = baseCost;
                break;
            case 1:
                // The float product is truncated: base 130 gives 195, which is under 200, so the
                // cost stays 200; base 140 gives 210.
                if (baseCost * 1.5f >= 200) {
                    cost = (int)(baseCost * 1.5f);
                }
                break;
            case 2:
                if (baseCost * 3 >= 200) {
                    cost = baseCost * 3;
                }
                break;
            case 3:
                if (baseCost * 10 >= 200) {
                    cost = baseCost * 10;
                }
                break;
            default:
                Log.e(TAG, "calcTirenCost: unrecognized vip level.");
                cost = -1;
                break;
        }

        return cost;
    }

    /**
     * 计算基础踢人费用
     */
    private int baseKickCost() {
        int cost = -1;

        if (userInfo == null) {
            return cost;
        }

        // Levels up to 10 cost 100, and each level above 10 adds 10, so level 25 costs 100 + 15 *
        // 10 = 250.
        if (userInfo.level <= 10) {
            cost = 100;
        } else {
            cost = 100 + (userInfo.level - 10) * 10;
        }

        return cost;
    }

    /**
     * One listener serves every clickable view and dispatches by id; the flower, friend and @
     * buttons also close the card after acting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_profile:
                case R.id.iv_avatar:
                    sendProfileBroadcast(userInfo.jid);
                    break;
                case R.id.v_tiren:
                    kickUser();
                    break;
                case R.id.view_keeper:
                    // The keeper area opens the profile of the first entry in love_list, the same
                    // one shown in refreshView.
                    if (userInfo.love_list != null && userInfo.love_list.size() > 0) {
                        sendProfileBroadcast(userInfo.love_list.get(0).jid);
                    }
                    break;
                case R.id.iv_voice_icon:
                    playVoice();
                    break;
                case R.id.btn_songhua:
                    if (listener != null) {
                        listener.onSongHua(userInfo);
                    }
                    dismiss();
                    break;
                case R.id.btn_friend:
                    addFriend();
                    // The card closes right away, but a friend confirmation shown by addFriend is
                    // a separate dialog and stays open.
                    dismiss();
                    break;
                case R.id.btn_at:
                    if (listener != null) {
                        listener.onAt(userInfo);
                    }
                    dismiss();
                    break;
                default:
                    Log.e(TAG, "onClick: unrecognize view id: " + v.getId());
                    break;
            }
        }
    };

    /**
     * Receives the flower and @ actions, which the card hands back to its owner with the loaded
     * user.
     */
    public interface OnActionListener {
        void onSongHua(UserInfo userInfo);

        void onAt(UserInfo userInfo);
    }
}
