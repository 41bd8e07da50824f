/*
 * Displays one user's profile: their details, hobbies, games, the people who gave them flowers,
 * their moment photos and an optional voice clip, plus friend, blacklist and report actions.
 * start() passes a jid and an optional UserInfo in the Intent. onCreate wires views and adapters
 * and renders that UserInfo, and every onResume fetches fresh account info by jid and renders it
 * again through the same bindUserInfo path. The love grid and both moment adapters read the shared
 * userInfo and momentList fields directly, so they only change after bindUserInfo notifies them.
 * One MediaPlayer is reused across plays, paused in onPause and released in onDestroy.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.entity.GameInfo;
import com.lorvelix.entity.Lover;
import com.lorvelix.entity.Moment;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.IconManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.AddFriendResult;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdWrapView;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.DateUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends QDActivity  {
    /**
     * Created lazily by getProfileRequest and shared by the fetch, friend, blacklist and report
     * requests.
     */
    private UserDataClient profileRequest;
    /**
     * Holds the list dialog currently shown, so its item handler can dismiss it; each show*Dialog
     * method overwrites it with its new dialog.
     */
    private Dialog dialog;
    /**
     * Created on the first playVoice call and reset on later ones, then released and set back to
     * null in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private ScrollView scrollView;
    private ViewPager picPager;
    private RecyclerView picList;

    private GridView loveGrid;
    private LoverAdapter loveAdapter;

    private boolean hasEdited;
    /**
     * Decided in bindUserInfo by comparing userInfo.jid with the signed-in user's jid; it picks
     * which header buttons show and which flag openMoments passes.
     */
    private boolean isSelf;
    /**
     * Taken from the Intent and used for the fetch and for the remove-friend, blacklist and report
     * requests, while chat and add-friend use userInfo.jid.
     */
    private String jid;

    /**
     * Set in bindUserInfo to userInfo.moment_list; both moment adapters count zero items while it
     * is null.
     */
    private List<Moment> momentList;
    /**
     * Starts as the Intent extra, which may be null, and is replaced by each successful fetch.
     */
    private UserInfo userInfo;

    private TextView editButton;
    private TextView titleText;
    private TextView nameText;
    private TextView idText;
    private TextView statusText;
    private TextView ageText;
    private TextView costText;
    private TextView levelText;
    private TextView giftText;

    private ImageView protectorAvatar;
    private TextView cityText;
    private TextView protectorFlowerText;
    private ImageView audioButton;
    private ImageView moreButton;

    private ImageView sexImage;
    private ImageView vipImage;
    private ImageView protectorVipImage;
    private ImageView defaultAvatar;

    private View loversView;

    private View friendButton;
    private TextView friendText;

    private TextView roomText;
    private TextView roomLeftText;
    private TextView roomStateText;

    private View emotionView;
    private TextView starText;
    private TextView emotionText;
    private View starView;
    private TextView hometownText;
    private View hometownView;

    private View hobbyView;
    private QdWrapView hobbyWrap;

    /**
     * Pool of inflated game rows, reused across binds; it grows to the longest game_list seen and
     * never shrinks.
     */
    private ArrayList<GameHolder> gameHolders = new ArrayList<>(1);
    private ViewGroup gameContainer;

    private View protectorView;
    private TextView loversText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_profile_new);

        // May be null if the caller did not supply it, in which case the fetch in onResume is made
        // with a null jid.
        jid = getIntent().getStringExtra("jid");

        getTintManager().setStatusBarTintColor(0);
        // May be null; bindUserInfo then draws nothing and the screen waits for fetchUserInfo in
        // onResume.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");

        // bind views
        bindViews();
        // Must follow bindViews, because the listeners are attached to the view fields that
        // bindViews fills.
        bindClicks();

        // bind data
        picPager.setAdapter(new MomentPagerAdapter());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal thumbnail strip under the pager; tapping a thumbnail moves the pager.
        picList.setLayoutManager(layoutManager);
        picList.setAdapter(new MomentPicsAdapter());

        bindUserInfo();
    }

    /**
     * Single render path for userInfo, called from onCreate, after each successful fetch and after
     * adding a friend. It does nothing when userInfo is null, and sections are shown or hidden by
     * whether their data is present.
     */
    private void bindUserInfo() {
        if (userInfo != null) {
            // Any exception, such as a null gender, is caught and printed, which stops binding at
            // that step and leaves the later views showing their previous content.
            try {
                isSelf = userInfo.jid.equals(UserSession.getCurrentUser().jid);
                if (isSelf) {
                    editButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                    friendButton.setVisibility(View.GONE);
                    // Own profile: no friend button is shown, so the scroll view gets no bottom
                    // padding.
                    scrollView.setPadding(0, 0, 0, 0);
                } else {
                    friendButton.setVisibility(View.VISIBLE);
                    // is_friend == 1 puts the button in its selected state; the click handler
                    // reads that state to choose between chat and add-friend.
                    if (userInfo.is_friend == 1) {
                        friendText.setText("发消息");
                        friendButton.setSelected(true);
                        friendText.setSelected(true);
                    } else {
                        friendText.setText("加好友");
                        friendButton.setSelected(false);
                        friendText.setSelected(false);
                    }
                    // Other users' profiles show friendButton, and the scroll view gets 45dp of
                    // bottom padding, converted to pixels.
                    scrollView.setPadding(0, 0, 0, DisplayUtils.dip2px(getActivityContext(), 45));
                    moreButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(userInfo.voice)) {
                    audioButton.setVisibility(View.GONE);
                } else {
                    audioButton.setVisibility(View.VISIBLE);
                }

                // Only the exact value "f" picks the girl default avatar; any other non-null value
                // picks the boy one.
                if (userInfo.gender.equals("f")) {
                    defaultAvatar.setImageResource(R.drawable.head_girl_default);
                } else {
                    defaultAvatar.setImageResource(R.drawable.head_boy_default);
                }
                userInfo.displayVipIcon(vipImage);

                if (!isSelf) {
                    loversText.setText("关爱" + userInfo.getThirdGender() + "的人");
                }

                nameText.setText(userInfo.nickname);
                idText.setText("ID  " +userInfo.jid);
                statusText.setText(userInfo.status);
                // Age is computed from the stored birthday by DateUtil rather than read as a
                // field.
                ageText.setText(String.valueOf(DateUtil.getAge(userInfo.birthday)));
                cityText.setText(userInfo.location);
                levelText.setText("等级 "+String.valueOf(userInfo.level));
                giftText.setText("玫瑰 "+String.valueOf(userInfo.flowers_num));
                costText.setText("消费 "+String.valueOf(userInfo.gold_expense));

                // An own_room_id of 0 means no room: the placeholder text shows and the side
                // labels are hidden. Otherwise the state reads "online" only when last_room_id
                // equals own_room_id, e.g. 120 and 120, and "offline" for 120 and 95.
                if (userInfo.own_room_id != 0) {
                    roomLeftText.setVisibility(View.VISIBLE);
                    roomStateText.setVisibility(View.VISIBLE);
                    roomText.setText(String.valueOf(userInfo.own_room_id));
                    if (userInfo.last_room_id == userInfo.own_room_id) {
                        roomStateText.setText("online");
                    } else {
                        roomStateText.setText("offline");
                    }
                } else {
                    roomText.setText("你还没有包间，创建一个吧");
                    roomLeftText.setVisibility(View.GONE);
                    roomStateText.setVisibility(View.GONE);
                }

                if (userInfo.gender.equals("f")) {
                    sexImage.setSelected(true);
                } else {
                    sexImage.setSelected(false);
                }

                if (!TextUtils.isEmpty(userInfo.zodiac)) {
                    starView.setVisibility(View.VISIBLE);
                    starText.setText(userInfo.zodiac);
                } else {
                    starView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(userInfo.emotion)) {
                    emotionText.setText(userInfo.emotion);
                    emotionView.setVisibility(View.VISIBLE);
                } else {
                    emotionView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(userInfo.hometown)) {
                    hometownText.setText(userInfo.hometown);
                    hometownView.setVisibility(View.VISIBLE);
                } else {
                    hometownView.setVisibility(View.GONE);
                }

                // Hobby labels are rebuilt from scratch on every bind; removeAllViews keeps a
                // second bind (after onResume) from duplicating them.
                if (userInfo.hobbies != null && userInfo.hobbies.size() > 0) {
                    hobbyView.setVisibility(View.VISIBLE);
                    hobbyWrap.removeAllViews();
                    // Label padding and height are in dp, converted to pixels for the current
                    // screen.
                    int paddingHoriziontal = DisplayUtils.dip2px(getActivityContext(), 11);
                    int labelHeight = DisplayUtils.dip2px(getActivityContext(), 24);
                    for (int i = 0; i < userInfo.hobbies.size(); i++) {
                        TextView textView = new TextView(getActivityContext());
                        textView.setBackgroundResource(R.drawable.profile_hobby_label_bottom);
                        textView.setTextSize(13);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(getResources().getColor(R.color.color_222222));
                        textView.setPadding(paddingHoriziontal, 0, paddingHoriziontal, 0);
                        textView.setText(userInfo.hobbies.get(i));
                        hobbyWrap.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
                    }
                } else {
                    hobbyView.setVisibility(View.GONE);
                }

                if (userInfo.game_list != null && userInfo.game_list.size() != 0) {
                    // 强行先去掉
                    gameContainer.setVisibility(View.VISIBLE);
                    // Every pooled row is detached first, so no row is added to the container
                    // twice when the list is rebound.
                    for (int i = 0; i < gameHolders.size(); i++) {
                        gameContainer.removeView(gameHolders.get(i).rootView);
                    }
                    // Reuses holder i when it exists and creates one otherwise. With 3 pooled
                    // holders and 2 games, holders 0 and 1 are rebound and re-added, and holder 2
                    // stays detached.
                    for (int i = 0; i < userInfo.game_list.size(); i++) {
                        if (gameHolders.size() <= i) {
                            GameHolder holder = new GameHolder();
                            gameHolders.add(holder);
                        }
                        gameHolders.get(i).bind(userInfo.game_list.get(i));
                        gameContainer.addView(gameHolders.get(i).rootView);
                    }
                } else {
                    gameContainer.setVisibility(View.GONE);
                }

                if (userInfo.love_list != null && userInfo.love_list.size() != 0) {
                    loversView.setVisibility(View.VISIBLE);
                    protectorView.setVisibility(View.VISIBLE);

                    // The grid gets one row for up to 3 lovers and two rows for more: 4 lovers
                    // gives 2 × 130dp in pixels, 3 lovers gives 1 × 130dp. The adapter caps the
                    // count at 6, so two rows are always enough.
                    int height = userInfo.love_list.size() > 3 ? 2 : 1;
                    height *= DisplayUtils.dip2px(getActivityContext(), 130);
                    loveGrid.getLayoutParams().height = height;
                    loveGrid.requestLayout();
                    // LoverAdapter reads userInfo.love_list directly, so a notify is all it needs
                    // to pick up the new list.
                    loveAdapter.notifyDataSetChanged();

                    // The first entry of love_list is shown separately as the protector, with its
                    // own avatar, flower count and VIP frame.
                    Lover protector = userInfo.love_list.get(0);
                    ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(protector.avatar, "avatar"), protectorAvatar);
                    protectorFlowerText.setText(String.valueOf(protector.flowers));
                    setVipIcon(protectorVipImage, protector.vip);
                } else {
                    loversView.setVisibility(View.GONE);
                    protectorView.setVisibility(View.GONE);
                }

                momentList = userInfo.moment_list;
                if (momentList == null || momentList.size() == 0) {
                    picList.setVisibility(View.GONE);
                } else {
                    picList.setVisibility(View.VISIBLE);
                }

                // Both moment views are notified, so they re-read momentList even when it became
                // null or empty.
                picPager.getAdapter().notifyDataSetChanged();
                picList.getAdapter().notifyDataSetChanged();

                // Because bindUserInfo runs after each fetch in onResume, a profile with a voice
                // starts loading and playing it each time the screen resumes.
                if (!TextUtils.isEmpty(userInfo.voice)) {
                    loadVoice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the view first, then maps vip 1, 2 or 3 to its icon; 0, negatives and values above 3
     * leave the view empty.
     */
    private void setVipIcon(ImageView vipView, int vip) {
        vipView.setImageDrawable(null);
        if (vip > 0) {
            switch (vip) {
                case 1:
                    vipView.setImageResource(R.drawable.edit_icon_vipone);
                    break;
                case 2:
                    vipView.setImageResource(R.drawable.edit_icon_viptwo);
                    break;
                case 3:
                    vipView.setImageResource(R.drawable.edit_icon_vipthree);
                    break;
            }
        }
    }

    /**
     * Makes sure a playable local copy of the voice clip exists, then plays it. Only the not-found
     * branch downloads, and only asynchronously.
     */
    private void loadVoice() {
        // Download target directory for this user's voice files; the trailing slash lets the file
        // name be appended directly.
        final String voiceDir = StorageUtils.getUserVoiceDir(userInfo.jid) + "/";
        File profileaudio = new File(userInfo.voice);
        // Checks for a file at the path given by userInfo.voice itself; if it exists, localVoice
        // is still built as the directory plus that value.
        if (!profileaudio.exists()) {
            // On success the path is built as the user voice directory plus the voice name. playVoice
            // touches views, so both callbacks post to the UI thread.
            MediaFileEngine.getInstance().fetchUrlAndSend(false, voiceDir, userInfo.voice, MediaFileEngine.getDownloadUrl(userInfo.voice, "moment"), null, new ResultListener() {
                @Override
                public void onSuccess(Object e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfo.localVoice = voiceDir + userInfo.voice;
                            playVoice();
                        }
                    });
                }

                @Override
                public void onFailure(Object e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showErrorToast(getActivityContext(), "下载语音失败", 0);
                        }
                    });
                }
            });
        } else {
            userInfo.localVoice = voiceDir + userInfo.voice;
            playVoice();
        }
    }

    /**
     * Plays userInfo.localVoice from the start, showing a looping play animation on audioButton
     * and disabling the button while the clip plays.
     */
    private void playVoice() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a used player to its idle state, which is required before
            // setDataSource can be called again.
            mediaPlayer.reset();
        }
        try {
            // The animation starts before the data source is set, so the failure path must put
            // back the static icon.
            final AnimationDrawable anim = ((AnimationDrawable) getResources().getDrawable(R.drawable.anim_voice_play));
            audioButton.setImageDrawable(anim);
            anim.setOneShot(false);
            anim.start();

            mediaPlayer.setDataSource(getActivityContext(), Uri.parse("file://" + userInfo.localVoice));
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    anim.stop();
                    audioButton.setImageResource(R.drawable.profile_icon_voice_on);
                    audioButton.setEnabled(true);
                }
            });
            // prepare() is synchronous. The button stays disabled until the completion listener
            // restores its icon and re-enables it. On IOException the icon is restored and an error
            // toast is shown.
            mediaPlayer.prepare();
            mediaPlayer.start();
            audioButton.setEnabled(false);
        } catch (IOException e) {
            e.printStackTrace();
            audioButton.setImageResource(R.drawable.profile_icon_voice_on);
            audioButton.setEnabled(true);
            ToastHelper.showErrorToast(getActivityContext(), "播放语音失败", 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Only pauses playback; it is not resumed here, but the refetch in onResume replays
            // from the start through bindUserInfo.
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start too, so the Intent's UserInfo is drawn first and is then replaced
        // once the server answers.
        fetchUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Releasing frees the native player; clearing the field makes a later playVoice call
            // create a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fetchUserInfo() {
        // Requested by the jid field, not by userInfo.jid, so it works even when no UserInfo was
        // passed in.
        getProfileRequest().getAccountInfo(jid, new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                handleAccountInfo((AccountInfoResult) result);
            }

            public void handleAccountInfo(AccountInfoResult result) {
                // A null or failed result leaves the current userInfo and its display untouched.
                if (result != null && result.isSuccess()) {
                    userInfo = result.userInfo;
                    // Fresh info is cached for any user before the own-profile check.
                    UserInfoCache.getInstance().cacheUserInfo(userInfo);
                    // For the signed-in user, the fresh info also replaces the session copy and is
                    // passed to userInfoHandler.
                    if (userInfo.jid.equals(UserSession.getCurrentUser().jid)) {
                        UserSession.setUserInfo(userInfo);
                        ProtocolHandlers.getInstance().userInfoHandler.updateUserInfo(userInfo);
                    }
                    bindUserInfo();
                }
            }
        });
    }

    /**
     * Lazy creation means one client instance serves every request made by this activity.
     */
    private UserDataClient getProfileRequest() {
        if (profileRequest == null) {
            profileRequest = new UserDataClient();
        }
        return profileRequest;
    }

    /**
     * Looks up every view field from the layout and sets up the love grid adapter; it must run
     * before bindUserInfo, which uses these fields.
     */
    private void bindViews() {
        loversText = (TextView) findViewById(R.id.tv_lovers);
        titleText = (TextView) findViewById(R.id.tv_title);

        editButton = (TextView) findViewById(R.id.btn_edit);
        nameText = (TextView) findViewById(R.id.tv_name);
        idText = (TextView) findViewById(R.id.tv_id);

        statusText = (TextView) findViewById(R.id.tv_status);
        ageText = (TextView) findViewById(R.id.tv_age);
        sexImage = (ImageView) findViewById(R.id.iv_sex);
        vipImage = (ImageView) findViewById(R.id.iv_vip);
        cityText = (TextView) findViewById(R.id.tv_city);
        costText = (TextView) findViewById(R.id.tv_cost);

        defaultAvatar = (ImageView) findViewById(R.id.iv_default);
        protectorFlowerText = (TextView) findViewById(R.id.tv_protector);
        protectorAvatar = (ImageView) findViewById(R.id.iv_protector);
        protectorVipImage = (ImageView) findViewById(R.id.iv_protector_vip);
        audioButton = (ImageView) findViewById(R.id.btn_audio);

        gameContainer = (ViewGroup) findViewById(R.id.ll_games);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        picList = (RecyclerView) findViewById(R.id.recyclerview_pics);
        picPager = (ViewPager) findViewById(R.id.viewpager_pic);

        loveGrid = (GridView) findViewById(R.id.grid_loves);
        loversView = findViewById(R.id.view_loves);

        emotionView = findViewById(R.id.view_emotion);
        starView = findViewById(R.id.view_star);
        hometownView = findViewById(R.id.view_hometown);
        hobbyView = findViewById(R.id.view_hobby);

        protectorView = findViewById(R.id.view_protector);
        levelText = (TextView) findViewById(R.id.tv_level);
        giftText = (TextView) findViewById(R.id.tv_gift);
        roomText = (TextView) findViewById(R.id.tv_room);
        roomLeftText = (TextView) findViewById(R.id.tv_room_left);
        roomStateText = (TextView) findViewById(R.id.tv_room_state);

        starText = (TextView) findViewById(R.id.tv_star);
        emotionText = (TextView) findViewById(R.id.tv_emotion);
        hometownText = (TextView) findViewById(R.id.tv_hometown);
        hobbyWrap = (QdWrapView) findViewById(R.id.warp_hobby);
        moreButton = (ImageView) findViewById(R.id.btn_more);

        friendText = (TextView) findViewById(R.id.tv_friend);
        friendButton = findViewById(R.id.btn_friend);

        // Spacing between hobby labels in the wrap view, 5dp converted to pixels.
        hobbyWrap.setMargin(DisplayUtils.dip2px(getActivityContext(), 5));
        // Created once here; bindUserInfo only notifies it when lovers change.
        loveAdapter = new LoverAdapter();
        loveGrid.setAdapter(loveAdapter);
    }

    /**
     * Routes every clickable view to the one clickListener, which switches on the view id.
     */
    private void bindClicks() {
        findViewById(R.id.view_room).setOnClickListener(clickListener);
        levelText.setOnClickListener(clickListener);
        giftText.setOnClickListener(clickListener);
        costText.setOnClickListener(clickListener);

        editButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        protectorAvatar.setOnClickListener(clickListener);
        friendButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
    }


    /**
     * Builds the menu from current state: report, then blacklist or unblacklist from is_blacklist,
     * then remove-friend only for friends, then cancel. For a friend who is not blacklisted that
     * gives four items; for a non-friend, three.
     */
    private void showMoreDialog() {
        final ArrayList<String> values = new ArrayList<>();
        values.add("举报");
        values.add(userInfo.is_blacklist == 1 ? "解除黑名单" : "拉黑");
        if (userInfo.is_friend == 1) {
            values.add("断开好友关系");
        }
        values.add("取消");
        dialog = DialogUtils.generateListDialog(getActivityContext(), values, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The menu is dismissed and the field cleared before acting, since the report and
                // blacklist branches reuse the field for their own dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Items are matched by their text rather than their index, because the item count
                // and order change with friend and blacklist state.
                final String value = values.get(i);
                if (value.equals("举报")) {
                    showReportDialog();
                } else if (value.equals("拉黑")) {
                    showBlacklistDialog();
                } else if (value.equals("断开好友关系")) {
                    getProfileRequest().removeFriends(new String[]{jid}, new UICallBack() {
                        @Override
                        public void onUICallBack(Object result) {
                            handleResult((BaseResult) result);
                        }

                        public void handleResult(BaseResult result) {
                            if (result != null && result.isSuccess()) {
                                // On success, the local mailbox entry for this jid is deleted and
                                // friendRemoveHandler is told about the removal.
                                MailBoxDAO.deleteMailBox(jid, 0);
                                ProtocolHandlers.getInstance().friendRemoveHandler.removeFriend(jid);
                                ToastHelper.showSuccessToast(getActivityContext(), "已解除好友关系", 0);
                            }
                        }

                        @Override
                        protected void onTipError(String msg) {
                            ToastHelper.showErrorToast(getActivityContext(), msg, 0);
                        }
                    });
                } else if (value.equals("解除黑名单")) {
                    getProfileRequest().removeFromBlacklist(new String[]{jid}, new UICallBack() {
                        @Override
                        public void onUICallBack(Object result) {
                            handleResult((BaseResult) result);
                        }

                        public void handleResult(BaseResult result) {
                            if (result != null && result.isSuccess()) {
                                // Only the local flag changes, so the next menu offers
                                // blacklisting again without a refetch.
                                userInfo.is_blacklist = 0;
                                ToastHelper.showSuccessToast(getActivityContext(), "已解除", 0);
                            }
                        }
                    });

                }
            }
        });
        dialog.show();
    }

    /**
     * Offers four report reasons and sends the chosen one for this jid, with success and failure
     * toasts.
     */
    private void showReportDialog() {
        List<String> values = new ArrayList<>();
        values.add("广告");
        values.add("色情");
        values.add("反动言论");
        values.add("骚扰");
        dialog = DialogUtils.generateListDialog(getActivityContext(), values, "举报原因", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // List positions map to server report codes out of order: 0 → 3, 1 → 2, 2 → 1, 3 →
                // 4. Any other index would send 0.
                int reportType = 0;
                if (i == 0) {
                    reportType = 3;
                } else if (i == 1) {
                    reportType = 2;
                } else if (i == 2) {
                    reportType = 1;
                } else if (i == 3) {
                    reportType = 4;
                }
                getProfileRequest().sendResourceMessage(jid, 0, 0, reportType, null, new UICallBack() {
                    @Override
                    public void onUICallBack(Object result) {
                        handleResult((BaseResult) result);
                    }

                    public void handleResult(BaseResult result) {
                        if (result != null && result.isSuccess()) {
                            ToastHelper.showSuccessToast(getActivityContext(), "已举报，谢谢反馈", 0);
                        } else {
                            ToastHelper.showErrorToast(getActivityContext(), "举报失败，请重试", 0);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Confirmation dialog for blacklisting; position 0 sends the request, and any other position
     * just closes the dialog.
     */
    private void showBlacklistDialog() {
        List<String> values = new ArrayList<>();
        values.add("确定");
        values.add("取消");
        dialog = DialogUtils.generateLongTitleListDialog(getActivityContext(), values, "加入黑名单，你将不再收到对方的消息", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                switch (i) {
                    case 0:
                        getProfileRequest().addToBlacklist(new String[]{jid}, new UICallBack() {
                            @Override
                            public void onUICallBack(Object result) {
                                handleResult((BaseResult) result);
                            }

                            public void handleResult(BaseResult result) {
                                if (result != null && result.isSuccess()) {
                                    // Sets the local flag so the next menu offers unblacklisting
                                    // instead.
                                    userInfo.is_blacklist = 1;
                                    ToastHelper.showSuccessToast(getActivityContext(), "已拉黑", 0);
                                } else {
                                    ToastHelper.showErrorToast(getActivityContext(), "拉黑失败，请重试", 0);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Replaces the moment list with the "ml" extra on RESULT_OK, whatever the request
            // code.
            userInfo.moment_list = (ArrayList<Moment>) data.getSerializableExtra("ml");
        }
    }

    /**
     * One inflated game row, shown as the game's name and title; instances are pooled in
     * gameHolders.
     */
    private class GameHolder {
        public View rootView;
        private TextView titleText;
        private TextView contentText;

        public GameHolder() {
            // Inflated against gameContainer for layout params but not attached; bindUserInfo adds
            // and removes rootView itself.
            rootView = LayoutInflater.from(getActivityContext()).inflate(R.layout.item_game, gameContainer, false);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            contentText = (TextView) rootView.findViewById(R.id.tv_content);
        }

        public void bind(GameInfo gameInfo) {
            titleText.setText(gameInfo.name);
            contentText.setText(gameInfo.title);
        }
    }

    /**
     * Grid of the users in userInfo.love_list, at most six; position 0 is marked as the protector
     * and later positions get numbered badges.
     */
    private class LoverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (userInfo == null || userInfo.love_list == null) {
                return 0;
            }
            // Caps the grid at six cells: a list of 8 shows 6, a list of 4 shows 4.
            return userInfo.love_list.size() > 6 ? 6 : userInfo.love_list.size();
        }

        @Override
        public Object getItem(int i) {
            return getLover(i);
        }

        public Lover getLover(int position) {
            // Safe only for positions under getCount, which also guarantees userInfo and love_list
            // are non-null.
            return userInfo.love_list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ProtectorHolder holder;
            // Standard convertView reuse: a new cell is inflated and tagged with its holder once,
            // and later rows reuse the tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_protector, viewGroup, false);
                holder = new ProtectorHolder();
                holder.iconImage = (ImageView) view.findViewById(R.id.iv_icon);
                holder.frameImage = (ImageView) view.findViewById(R.id.iv_frame);
                holder.protectorBadgeImage = (ImageView) view.findViewById(R.id.iv_protector);
                holder.protectorBadgeText = (TextView) view.findViewById(R.id.tv_protector);
                holder.countText = (TextView) view.findViewById(R.id.tv_count);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ProtectorHolder) view.getTag();
            }
            Lover lover = getLover(i);
            holder.nameText.setText(lover.nickname);
            holder.countText.setText("赠花" + lover.flowers);
            // Clears the recycled image before the asynchronous load, so a reused cell does not
            // briefly show the previous lover's avatar.
            holder.iconImage.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(lover.avatar, "avatar"), holder.iconImage);
            // Position 0 shows the image badge; positions 1 to 3 get numbered badges with their
            // own backgrounds, and 4 and 5 share the "other" background.
            if (i == 0) {
                holder.protectorBadgeText.setVisibility(View.GONE);
                holder.protectorBadgeImage.setVisibility(View.VISIBLE);
            } else {
                holder.protectorBadgeText.setVisibility(View.VISIBLE);
                holder.protectorBadgeImage.setVisibility(View.GONE);
                holder.protectorBadgeText.setText(String.valueOf(i));
                switch (i) {
                    case 1:
                        holder.protectorBadgeText.setBackgroundResource(R.drawable.profile_icon_friend_one);
                        break;
                    case 2:
                        holder.protectorBadgeText.setBackgroundResource(R.drawable.profile_icon_friend_two);
                        break;
                    case 3:
                        holder.protectorBadgeText.setBackgroundResource(R.drawable.profile_icon_friend_three);
                        break;
                    default:
                        holder.protectorBadgeText.setBackgroundResource(R.drawable.profile_icon_friend_other);
                        break;
                }
            }
            // Same VIP mapping as the protector header, drawn on the cell's frame image.
            setVipIcon(holder.frameImage, lover.vip);
            return view;
        }
    }

    /**
     * Cached child views of one love grid cell, stored as the cell's tag.
     */
    private class ProtectorHolder {
        ImageView iconImage;
        ImageView frameImage;
        ImageView protectorBadgeImage;
        TextView nameText;
        TextView protectorBadgeText;
        TextView countText;
    }

    /**
     * Pager of full-width moment images; each page is a new ImageView created on demand and
     * removed in destroyItem, so there is no view reuse.
     */
    private class MomentPagerAdapter extends PagerAdapter {
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any page click opens the moment list at the page currently showing.
                openMoments(picPager.getCurrentItem());
            }
        };

        @Override
        public int getCount() {
            return momentList == null ? 0 : momentList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity
            // comparison is enough.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new ImageView(container.getContext());
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            ImageView imageView = (ImageView) view;

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Images are requested through getDownloadUrl with the "avatar" type, while the
            // thumbnail strip uses "moment".
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(momentList.get(position).res, "avatar"), imageView);
            imageView.setOnClickListener(clickListener);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Thumbnail strip for the same momentList; it shares its count with the pager, so positions
     * line up one-to-one.
     */
    public class MomentPicsAdapter extends RecyclerView.Adapter {
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped item's adapter position becomes the pager page, set without
                // animation.
                int position = picList.getChildAdapterPosition(view);
                picPager.setCurrentItem(position, false);
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((MomentHolder) viewHolder, i);
        }

        public MomentHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_profile_pics, viewGroup, false);
            return new MomentHolder(view);
        }

        public void bindHolder(MomentHolder viewHolder, int position) {
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(momentList.get(position).res, "moment"), viewHolder.picImage);
            // The frame overlay is hidden on every thumbnail.
            viewHolder.frameImage.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            return momentList == null ? 0 : momentList.size();
        }
    }

    private class MomentHolder extends RecyclerView.ViewHolder {
        ImageView picImage;
        ImageView frameImage;

        public MomentHolder(View child) {
            super(child);
            picImage = (ImageView) child.findViewById(R.id.iv_pic);
            frameImage = (ImageView) child.findViewById(R.id.iv_frame);
        }

    }

    /**
     * Entry point for opening a profile; it returns without launching anything when jid is
     * "100000" or UserInfoCache.SYSTEM_JID.
     */
    public static void start(Context context, UserInfo userInfo, String jid) {
        if ("100000".equals(jid) || UserInfoCache.SYSTEM_JID.equals(jid)) {
            return;
        }
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userinfo", userInfo);
        intent.putExtra("jid", jid);
        context.startActivity(intent);
    }

    private void openMoments(int position) {
        // The last argument is true when viewing someone else's profile and false for one's own.
        MomentListActivity.launch(this, 1, userInfo.moment_list, position, isSelf ? false : true);
    }

    /**
     * Shared handler for every click wired in bindClicks, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.view_room:
                    // A positive own_room_id opens that room; otherwise the room purchase page
                    // opens in a web view.
                    if (userInfo.own_room_id > 0) {
                        GameRoomActivity.start(getActivityContext(), userInfo.own_room_id);
                    } else {
                        WebViewActivity.start(getActivityContext(), UrlConfig.getRoomBuyUrl());
                    }
                    break;

                case R.id.btn_edit:
                    hasEdited = true;
                    EditMyInfoActivity.start(getActivityContext());
                    break;

                case R.id.btn_more:
                    showMoreDialog();
                    break;

                case R.id.btn_friend:
                    // The selected state comes from is_friend in bindUserInfo: selected opens a
                    // chat, unselected starts the add-friend flow.
                    if (v.isSelected()) {
                        ChatActivity.startWithJid(getActivityContext(), userInfo.jid);
                    } else {
                        confirmAddFriend();
                    }
                    break;

                case R.id.btn_audio:
                    // Replays the voice, downloading it first if needed, and only when a voice
                    // value is set.
                    if (!TextUtils.isEmpty(userInfo.voice)) {
                        loadVoice();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the activity itself, so the anonymous listeners can get a Context without writing
     * ProfileActivity.this.
     */
    private Context getActivityContext() {
        return this;
    }

    /**
     * A positive value means adding costs roses, so a confirmation dialog showing the price runs
     * first; a value of 0 or less adds right away.
     */
    private void confirmAddFriend() {
        if (userInfo.value > 0) {
            DialogUtils.generalAddFriendDialog(getActivityContext(),
                    "确定加" + userInfo.nickname + "为好友吗？\n加" + userInfo.getThirdGender() + "需要" + userInfo.value + "朵玫瑰", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doAddFriend();
                        }
                    }).show();
        } else {
            doAddFriend();
        }
    }

    /**
     * Sends the add-friend request; on success it marks the user as a friend locally, sends a
     * friend request message and reports any cost.
     */
    private void doAddFriend() {
        getProfileRequest().addFriend(userInfo.jid, userInfo.nickname, new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                handleAddFriendResult((AddFriendResult) result);
            }

            public void handleAddFriendResult(AddFriendResult result) {
                if (result != null && result.isSuccess()) {
                    // Set locally before rebinding, so the button flips to its message state
                    // without waiting for the refetch.
                    userInfo.is_friend = 1;
                    MessageEngine.getInstance().sendFriendRequest(userInfo, null);

                    // A plain toast when nothing was spent; otherwise the /IC001 and /IC002
                    // markers are turned into icons by IconManager, next to the flower and spend
                    // counts.
                    if (result.spend == 0 && result.flowers == 0) {
                        ToastHelper.showSuccessToast(getActivityContext(), "加好友成功", 0);
                    } else {
                        ToastHelper.showSuccessToast(getActivityContext(), IconManager.getInstance(QDApplication.getAppContext())
                                .replaceWithIcons("加好友成功!\n/IC001" + result.flowers + "花费了你/IC002" + result.spend, ToastHelper.getDefaultTextSize()), 0);
                    }
                    // Immediate redraw from the local change, then a refetch so the screen matches
                    // the server state.
                    bindUserInfo();
                    fetchUserInfo();
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getActivityContext(), msg, 0);
            }
        });
    }
}
