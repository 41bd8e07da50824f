/*
 * Builds the signed-in user's own profile screen as a lazily created fragment. It first fills the
 * header, counters, room, price and picture strip from the cached UserSession user. It then
 * reloads that data from the server on every resume, or when a registered protocol handler posts a
 * refresh message. Clicks go through one shared listener that opens web pages, activities or local
 * dialogs. Picture and voice edits are sent as uploads or profile-key updates, and userInfo, the
 * moments list and the views change only when the result succeeds. The adapter reads the shared
 * moments list directly, so changes to it are followed by notifyDataSetChanged.
 */
package com.lorvelix.happy.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.entity.Moment;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.EditMyInfoActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.PrivacyActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.SettingActivity;
import com.lorvelix.happy.ui.activity.SpeechActivity;
import com.lorvelix.happy.ui.dialog.SelectStrDialog;
import com.lorvelix.happy.ui.model.ModuleConfigManager;
import com.lorvelix.happy.ui.model.VersionUpdateManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.RecyclerViewWarper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.MomentResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.BitmapBlur;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.view.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle hooks come from LazyFragment: views are built in onCreateViewLazy2, data is reloaded
 * in onResumeLazy2, and the handlers and player are released in onDestroyViewLazy.
 */
public class MineFragment extends LazyFragment {
    /**
     * Created on first use by getUserApi and reused for every request this fragment makes.
     */
    private UserDataClient userApi;
    private ImageView avatarView;
    private TextView nameView;
    private ImageView vipIcon;
    private TextView idView;
    private ImageView avatarBlurView;
    private TextView versionView;
    private View updateButton;
    private RecyclerViewWarper picsRecycler;
    private TextView levelView;
    private TextView experienceView;
    private TextView coinCountView;
    private TextView giftCountView;
    private TextView visitorCountView;
    private TextView addPriceView;
    /**
     * Price picker, built once by showValuePicker and kept so its selection survives reopening.
     */
    private SelectStrDialog flowerDialog;
    private TextView roomNameView;
    private View visitorView;
    private MomentAdapter momentAdapter;
    private View visitorDividerView;
    private View audioButton;
    /**
     * Created on first playback and released in onDestroyViewLazy; an existing player is reset
     * before each new source.
     */
    private MediaPlayer voicePlayer;
    /**
     * Built once on first use; its item listener reads userInfo at click time, so it acts on the
     * voice current at that moment.
     */
    private Dialog voiceDialog;
    /**
     * Rebuilt for each picture tap and set back to null when an item is chosen.
     */
    private Dialog picActionDialog;

    /**
     * Profile shown on screen. It is replaced from UserSession on create and after each successful
     * account refresh, and edited in place by the voice and avatar flows.
     */
    private UserInfo userInfo;
    /**
     * After showUserInfo this is the same list object as userInfo.moment_list, so reordering or
     * removing here also changes that user object; getItemCount and containsMoment treat null as
     * empty.
     */
    private List<Moment> moments;
    /**
     * Set to true once a handler message delivers a non-null user object.
     */
    private boolean userLoaded;

    /**
     * Handler() with no looper argument binds to the looper of the thread that creates the
     * fragment. It is registered with two protocol handlers in onCreateViewLazy2 and removed in
     * onDestroyViewLazy, so it receives messages between those two calls.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 4210 with arg1 2 triggers a server refresh; other arg1 values under 4210 are
            // ignored.
            if (msg.what == 4210) {
                switch (msg.arg1) {
                    case 2:
                        refreshUserInfo();
                        break;
                }
            } else {
                // Any other message is treated as carrying a UserInfo, and a null obj leaves the
                // current user untouched. This path only updates the field and does not redraw the
                // views.
                UserInfo newUserInfo = (UserInfo) msg.obj;
                if (newUserInfo != null) {
                    userInfo = newUserInfo;
                    userLoaded = true;
                }
            }
        }
    };

    /**
     * One listener for every bound view, dispatched by view id. An id bound in bindClickListeners
     * with no case here, such as view_version, does nothing on click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_right:
                    EditMyInfoActivity.start(getContext());
                    break;
                case R.id.view_room:
                    // A positive own_room_id opens that room directly; 0 or below opens the web
                    // page from getRoomBuyUrl instead.
                    if (userInfo.own_room_id > 0) {
                        GameRoomActivity.start(getContext(), userInfo.own_room_id);
                    } else {
                        WebViewActivity.start(getContext(), UrlConfig.getRoomBuyUrl());
                    }
                    break;
                case R.id.view_profile:
                    // Passes the session's cached user and jid, not the fragment's userInfo field.
                    ProfileActivity.start(getContext(), UserSession.getUserInfo(), UserSession.getCurrentUser().jid);
                    break;
                case R.id.btn_add_pic:
                    openAlbum();
                    break;
                case R.id.btn_audio:
                    // With no recorded voice, this starts a recording whose result returns to
                    // onActivityResult with request code 4002; with a voice, it offers play or
                    // delete instead.
                    if (TextUtils.isEmpty(userInfo.voice)) {
                        Intent i = new Intent(getContext(), SpeechActivity.class);
                        startActivityForResult(i, 4002);
                    } else {
                        showVoiceDialog();
                    }
                    break;
                case R.id.view_level:
                    WebViewActivity.start(getContext(), UrlConfig.getLevelUrl());
                    break;
                case R.id.view_coin:
                    WebViewActivity.start(getContext(), UrlConfig.getGoldsUrl());
                    break;
                case R.id.view_gift:
                    WebViewActivity.start(getContext(), UrlConfig.getFlowersUrl());
                    break;
                case R.id.view_shop:
                    WebViewActivity.start(getContext(), UrlConfig.getShopUrl());
                    break;
                case R.id.view_vip:
                    WebViewActivity.start(getContext(), UrlConfig.getVipCenterUrl());
                    break;
                case R.id.view_add_price:
                    showValuePicker();
                    break;
                case R.id.view_visitor:
                    WebViewActivity.start(getContext(), UrlConfig.getVisitListUrl());
                    break;
                case R.id.view_invite:
                    WebViewActivity.start(getContext(), UrlConfig.getInviteUrl());
                    break;
                case R.id.view_privacy:
                    Intent i = new Intent(getContext(), PrivacyActivity.class);
                    startActivity(i);
                    break;
                case R.id.view_set:
                    i = new Intent(getContext(), SettingActivity.class);
                    startActivity(i);
                    break;
                case R.id.view_support_question:
                    // Clicks do nothing while ModuleConfigManager reports this module as closed.
                    if (ModuleConfigManager.getInstance().isUserOfferSubjectModuleOpen()) {
                        WebViewActivity.start(getContext(), ModuleConfigManager.getInstance().getUserOfferSubjectUrl());
                    }
                    break;
                case R.id.view_feedback:
                    ChatActivity.startWithJid(getContext(), "100000");
                    break;
                case R.id.btn_update:
                    VersionUpdateManager.getInstance().showUpdateDialog(getContext());
                    break;
            }
        }
    };
    /**
     * Parallel to valueOptions: entry i is the label shown for option i, so both arrays must keep
     * the same length and order.
     */
    private String[] valueLabels = new String[]{"免费", "1玫瑰", "5玫瑰", "20玫瑰", "100玫瑰", "200玫瑰"};
    /**
     * Values sent to the server as the profile key value; for example, choosing index 3 sends 20.
     */
    private int[] valueOptions = new int[]{0, 1, 5, 20, 100, 200};

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        setContentView(R.layout.layout_mine);
        // Pushes content below the status bar by the bar's height; the cast requires the host
        // activity to be a QDActivity.
        getContentView().setPadding(0, ((QDActivity) getActivity()).getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        idView = (TextView) findViewById(R.id.tv_id);
        avatarBlurView = (ImageView) findViewById(R.id.iv_avatar_blur);
        versionView = (TextView) findViewById(R.id.tv_version);
        updateButton = findViewById(R.id.btn_update);
        picsRecycler = (RecyclerViewWarper) findViewById(R.id.recyclerview_pics);
        levelView = (TextView) findViewById(R.id.tv_level);
        experienceView = (TextView) findViewById(R.id.tv_exprience);
        coinCountView = (TextView) findViewById(R.id.tv_coin_count);
        giftCountView = (TextView) findViewById(R.id.tv_gift_count);
        addPriceView = (TextView) findViewById(R.id.tv_add_price);
        visitorCountView = (TextView) findViewById(R.id.tv_visitor);
        roomNameView = (TextView) findViewById(R.id.tv_room_name);
        visitorView = findViewById(R.id.view_visitor);
        visitorDividerView = findViewById(R.id.view_visitor_divier);
        audioButton = findViewById(R.id.btn_audio);

        // initPicList must run before showUserInfo, which sorts moments and calls
        // notifyDataSetChanged on momentAdapter.
        initPicList();
        bindClickListeners();
        // Shows cached session data at once; onResumeLazy2 then fetches fresh data from the
        // server.
        userInfo = UserSession.getUserInfo();
        showUserInfo();
        // Registered after every view exists, because message 4210 with arg1 2 leads through
        // refreshUserInfo to showUserInfo.
        ProtocolHandlers.getInstance().webEventHandler.register(messageHandler);
        ProtocolHandlers.getInstance().userInfoHandler.register(messageHandler);
    }

    private void initPicList() {
        // Horizontal strip; moments starts empty until showUserInfo swaps in the user's own list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picsRecycler.setLayoutManager(layoutManager);
        moments = new ArrayList<>();
        momentAdapter = new MomentAdapter();
        picsRecycler.setAdapter(momentAdapter);
    }

    /**
     * Every listed view shares clickListener, which tells them apart by id.
     */
    private void bindClickListeners() {
        updateButton.setOnClickListener(clickListener);
        findViewById(R.id.view_profile).setOnClickListener(clickListener);
        findViewById(R.id.tv_right).setOnClickListener(clickListener);
        findViewById(R.id.view_level).setOnClickListener(clickListener);
        findViewById(R.id.view_coin).setOnClickListener(clickListener);
        findViewById(R.id.view_room).setOnClickListener(clickListener);
        findViewById(R.id.view_gift).setOnClickListener(clickListener);
        findViewById(R.id.btn_add_pic).setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        findViewById(R.id.view_shop).setOnClickListener(clickListener);
        findViewById(R.id.view_vip).setOnClickListener(clickListener);
        findViewById(R.id.view_add_price).setOnClickListener(clickListener);
        findViewById(R.id.view_visitor).setOnClickListener(clickListener);
        findViewById(R.id.view_invite).setOnClickListener(clickListener);
        findViewById(R.id.view_privacy).setOnClickListener(clickListener);
        findViewById(R.id.view_set).setOnClickListener(clickListener);
        findViewById(R.id.view_support_question).setOnClickListener(clickListener);
        findViewById(R.id.view_feedback).setOnClickListener(clickListener);
        findViewById(R.id.view_version).setOnClickListener(clickListener);
    }

    private UserDataClient getUserApi() {
        if (userApi == null) {
            userApi = new UserDataClient();
        }
        return userApi;
    }

    /**
     * Fetches the account for the session jid. On success the session is updated first, userInfo
     * is re-read from it and the screen redraws; a null or failed result leaves the screen
     * unchanged.
     */
    private void refreshUserInfo() {
        getUserApi().getAccountInfo(UserSession.getCurrentUser().jid, new UICallBack() {
            @Override
            public void onUICallBack(Object response) {
                handleAccountInfo((AccountInfoResult) response);
            }

            public void handleAccountInfo(AccountInfoResult result) {
                if (result != null && result.isSuccess()) {
                    UserSession.setUserInfo(result.userInfo);
                    userInfo = UserSession.getUserInfo();
                    showUserInfo();
                }
            }
        });
    }

    /**
     * Does nothing while userInfo is null. Otherwise it fills every header view from userInfo,
     * then replaces moments with the user's list and moves the avatar picture to the front before
     * the adapter is notified.
     */
    private void showUserInfo() {
        if (userInfo != null) {
            nameView.setText(userInfo.nickname);
            idView.setText("ID: " + userInfo.jid);
            levelView.setText("等级 " + String.valueOf(userInfo.level));
            userInfo.displayVipIcon(vipIcon);
            refreshVoiceButton();
            // The target score is looked up in the level table from the current score; for
            // example, score 120 with a looked-up 200 shows 120/200.
            int totalExperience = UserSession.getLevelRoleList().getScoreByCur(userInfo.score);
            experienceView.setText("积分: " + userInfo.score + "/" + totalExperience);
            giftCountView.setText("玫瑰 " + String.valueOf(userInfo.flowers_num));
            coinCountView.setText("金币 " + String.valueOf(userInfo.gold_num));
            // own_room_id 0 shows a fixed label; any other value shows the id itself.
            if (userInfo.own_room_id == 0) {
                roomNameView.setText("房间 无");
            } else {
                roomNameView.setText(String.valueOf(userInfo.own_room_id));
            }
            visitorCountView.setText(String.valueOf(userInfo.visit_count) + "人");
            moments = userInfo.moment_list;
            sortAvatarFirst();
            momentAdapter.notifyDataSetChanged();
            // A price of 0 shows 免费; otherwise the number is followed by 玫瑰, so value 5 shows 5玫瑰.
            addPriceView.setText(userInfo.value == 0 ? "免费" : userInfo.value + "玫瑰");
            versionView.setText("1.1.0");
            // The update button is visible only while VersionUpdateManager reports a newer
            // version.
            if (VersionUpdateManager.getInstance().hasNewVersion()) {
                updateButton.setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.GONE);
            }
            // Reloads the avatar and, through its listener, the blurred background.
            loadAvatarBackground();
        }
    }

    private void loadAvatarBackground() {
        // Loads userInfo's avatar into avatarView. Only a completed load changes the background,
        // so a failed or cancelled load keeps the previous blur.
        AvatarLoader.loadAvatar(avatarView, userInfo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Blurs a scaled copy of the loaded avatar, passing the arguments to BitmapBlur as
                // they stand.
                Bitmap blurredBitmap = BitmapBlur.blurScaled(loadedImage, 18, 8f);
                avatarBlurView.setImageBitmap(blurredBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * The selected state mirrors whether a voice is recorded: a null or empty voice unselects the
     * button.
     */
    private void refreshVoiceButton() {
        if (TextUtils.isEmpty(userInfo.voice)) {
            audioButton.setSelected(false);
        } else {
            audioButton.setSelected(true);
        }
    }

    /**
     * Moves the moment whose res equals the avatar to index 0 and keeps the others in order. For
     * example, [A, B, C] with avatar C becomes [C, A, B]; if A is already the avatar or nothing
     * matches, the order stays. Returns early without notifying when the avatar is empty or the
     * list is null or empty.
     */
    private void sortAvatarFirst() {
        if (TextUtils.isEmpty(userInfo.avatar) || moments == null || moments.size() == 0) {
            return;
        }
        if (!moments.get(0).res.equals(userInfo.avatar)) {
            for (int i = 0; i < moments.size(); i++) {
                if (moments.get(i).res.equals(userInfo.avatar)) {
                    Moment moment = moments.get(i);
                    // Removes by object, then inserts at 0; the loop breaks right after, so the
                    // shifted indices are never read.
                    moments.remove(moment);
                    moments.add(0, moment);
                    break;
                }
            }
        }
        momentAdapter.notifyDataSetChanged();
    }

    /**
     * Saves moment.res as the avatar key on the server. Local state changes only on success:
     * userInfo and the session get the new avatar, the strip is reordered and scrolled to the
     * start, and the header images reload.
     */
    private void setAvatar(Moment moment) {
        Logger.verbose("ddddssss", "changeAvatar>>>" + moments.get(0));
        showProgressDialog("");
        getUserApi().updateProfileKey("avatar", moment.res, new UICallBack() {
            @Override
            public void onUICallBack(Object response) {
                handleResult((BaseResult) response);
            }

            public void handleResult(BaseResult result) {
                // Dismissed before the success check, so a failed result also closes the progress
                // dialog.
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    userInfo.avatar = moment.res;
                    UserSession.setUserInfo(userInfo);
                    sortAvatarFirst();
                    picsRecycler.scrollToPosition(0);
                    loadAvatarBackground();
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastHelper.showErrorToast(getContext(), msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onResumeLazy2() {
        super.onResumeLazy2();
        // Runs on every resume, so data changed in other screens shows when the user comes back.
        refreshUserInfo();
    }

    /**
     * Plays the voice, first downloading it when userInfo.voice does not name an existing file.
     * Both branches store dir plus the voice value in localVoice, so later plays from
     * showVoiceDialog skip the download.
     */
    private void downloadAndPlayVoice() {
        final String dir = StorageUtils.getUserVoiceDir(userInfo.jid) + "/";
        File targetFile = new File(userInfo.voice);
        if (!targetFile.exists()) {
            final String url = MediaFileEngine.getDownloadUrl(userInfo.voice, "moment");
            // Both outcomes are posted back with runOnActivityThread before they touch userInfo,
            // views or toasts.
            MediaFileEngine.getInstance().fetchUrlAndSend(false, dir, userInfo.voice, url, null, new ResultListener() {
                @Override
                public void onSuccess(final Object data) {
                    runOnActivityThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfo.localVoice = dir + userInfo.voice;
                            playLocalVoice();
                        }
                    });
                }

                @Override
                public void onFailure(final Object data) {
                    runOnActivityThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showErrorToast(getContext(), "下载语音失败", 0);
                        }
                    });
                }
            });
        } else {
            userInfo.localVoice = dir + userInfo.voice;
            playLocalVoice();
        }
    }

    /**
     * Reuses one MediaPlayer; reset returns an existing player to the idle state that
     * setDataSource requires. prepare blocks until the local file is ready, and then playback
     * starts.
     */
    private void playLocalVoice() {
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
        } else {
            voicePlayer.reset();
        }
        try {
            voicePlayer.setDataSource(getContext(), Uri.parse("file://" + userInfo.localVoice));
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Re-enables the button once playback ends.
                    audioButton.setEnabled(true);
                }
            });
            voicePlayer.prepare();
            voicePlayer.start();
            // Disabled only after start succeeds, so an IOException leaves the button usable.
            audioButton.setEnabled(false);
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showErrorToast(getContext(), "播放语音失败", 0);
        }
    }

    /**
     * On the first call, builds the price dialog with the option matching userInfo.value
     * preselected, falling back to index 0 when nothing matches; later calls only show the same
     * dialog again.
     */
    private void showValuePicker() {
        if (flowerDialog == null) {
            int selectedIndex = 0;
            for (int i = 0; i < valueOptions.length; i++) {
                if (valueOptions[i] == userInfo.value) {
                    selectedIndex = i;
                    break;
                }
            }
            flowerDialog = new SelectStrDialog(getContext(), valueLabels, selectedIndex);
            flowerDialog.setTopTitle("别人加你好友时，需要给你:");
            // Holds the last saved index: later dismissals compare against it, not against the
            // index from first creation.
            final int[] initialIndex = {selectedIndex};
            flowerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Every dismissal is checked, and a request is sent only when the chosen index
                    // differs from the last saved one. For example, with saved index 2 (value 5),
                    // picking index 4 sends the string 100; on success the saved index becomes 4
                    // and the price label shows the dialog's selected text.
                    final int newIndex = flowerDialog.getSelectedIndex();
                    if (newIndex != initialIndex[0]) {
                        getUserApi().updateProfileKey("value",
                                String.valueOf(valueOptions[flowerDialog.getSelectedIndex()]), new UICallBack() {
                                    @Override
                                    public void onUICallBack(Object response) {
                                        handleResult((BaseResult) response);
                                    }

                                    public void handleResult(BaseResult result) {
                                        if (result != null && result.isSuccess()) {
                                            // On failure the saved index stays, so dismissing
                                            // again with the same pick retries the request.
                                            initialIndex[0] = newIndex;
                                            addPriceView.setText(flowerDialog.getSelected());
                                        }
                                    }

                                    @Override
                                    protected void onTipError(String msg) {
                                        ToastHelper.showErrorToast(getContext(), "修改失败", 0);
                                    }
                                });
                    }
                }
            });
        }
        flowerDialog.show();
    }

    /**
     * Offers set-as-avatar, delete and cancel for the picture at position; choosing index 2 only
     * dismisses the dialog.
     */
    private void showPicActionDialog(final int position) {
        List<String> options = new ArrayList<>();
        options.add("设为头像");
        options.add("删除");
        options.add("取消");
        picActionDialog = DialogUtils.generateListDialog(getContext(), options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Cleared so the next tap builds a fresh dialog for its own position.
                picActionDialog.dismiss();
                picActionDialog = null;
                if (i == 0) {
                    setAvatar(moments.get(position));
                } else if (i == 1) {
                    showProgressDialog("");
                    // Captured before the request, so the later remove works by object rather than
                    // by a position that may have shifted.
                    final Moment moment = moments.get(position);
                    // Deletes by the moment's moment_id for this user; the list changes only on
                    // success.
                    getUserApi().updateRelation(userInfo.jid, moment.moment_id, new UICallBack() {
                        @Override
                        public void onUICallBack(Object response) {
                            handleResult((BaseResult) response);
                        }

                        public void handleResult(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                ToastHelper.showSuccessToast(getContext(), "已删除", Toast.LENGTH_SHORT);
                                moments.remove(moment);
                                momentAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        protected void onTipError(String msg) {
                            ToastHelper.showErrorToast(getContext(), msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        picActionDialog.show();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Pairs with the registrations in onCreateViewLazy2, so messages stop once the views are
        // gone.
        ProtocolHandlers.getInstance().userInfoHandler.unregister(messageHandler);
        ProtocolHandlers.getInstance().webEventHandler.unregister(messageHandler);
        if (voicePlayer != null) {
            // Nulled after release, so playLocalVoice builds a new player next time instead of
            // resetting a released one.
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    /**
     * Built once and reused. Play uses localVoice when it is set and downloads otherwise. Delete
     * clears the voice key on the server, and on success clears both voice fields, the session
     * copy and the button state.
     */
    private void showVoiceDialog() {
        if (voiceDialog == null) {
            List<String> options = new ArrayList<>();
            options.add("播放");
            options.add("删除");
            options.add("取消");
            voiceDialog = DialogUtils.generateListDialog(getContext(), options, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    voiceDialog.dismiss();
                    if (i == 0) {
                        if (TextUtils.isEmpty(userInfo.localVoice)) {
                            downloadAndPlayVoice();
                        } else {
                            playLocalVoice();
                        }
                    } else if (i == 1) {
                        MineFragment.this.showProgressDialog("");
                        getUserApi().updateProfileKey("voice", "", new UICallBack() {
                            @Override
                            public void onUICallBack(Object response) {
                                handleResult((BaseResult)response);
                            }

                            public void handleResult(BaseResult result) {
                                MineFragment.this.dismissProgressDialog();
                                if (result != null && result.isSuccess()) {
                                    ToastHelper.showSuccessToast(getContext(), "已删除", Toast.LENGTH_SHORT);
                                    userInfo.voice = null;
                                    userInfo.localVoice = null;
                                    UserSession.setUserInfo(userInfo);
                                    refreshVoiceButton();
                                }
                            }

                            @Override
                            protected void onTipError(String msg) {
                                ToastHelper.showErrorToast(getContext(), msg, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            });
        }
        voiceDialog.show();
    }

    /**
     * Opens the picture picker with mode 0 and a title; the chosen images return to
     * onActivityResult with request code 4001. The bottom-in animation is applied to the host
     * activity right after the launch.
     */
    public void openAlbum() {
        Intent intent = new Intent(getContext(), SelectPicturesActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("title", "相册");
        startActivityForResult(intent, 4001);
        getActivity().overridePendingTransition(R.anim.ani_bottom_in, 0);
    }

    /**
     * Linear scan comparing each moment's res with path; a null or empty list gives false.
     */
    private boolean containsMoment(String path) {
        if (moments != null && moments.size() > 0) {
            for (int i = 0; i < moments.size(); i++) {
                if (moments.get(i).res.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected image is used.
        if (requestCode == 4001) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ImageInfo> imgs = data.getParcelableArrayListExtra("imgs");
                if (imgs != null) {
                    ImageInfo imageInfo = imgs.get(0);
                    final String avatarDir = StorageUtils.getStoragePath(UserSession.getCurrentUser().jid);
                    // Skips the upload when a moment already has this path as its res; the strip
                    // is still refreshed below.
                    if (!containsMoment(avatarDir)) {
                        MineFragment.this.showProgressDialog("上传中");
                        String path = imageInfo.mSquareName;
                        // Uploads the file named by mSquareName under the avatar type, then
                        // publishes it as a moment.
                        MediaFileEngine.getInstance().uploadImage(avatarDir, path, "avatar", new ResultListener() {
                            @Override
                            public void onSuccess(Object data) {
                                // A moment is published only after the upload succeeds.
                                // dismissProgressDialog runs whether publishing succeeds or not.
                                getUserApi().publishMoment(avatarDir, new UICallBack() {
                                    @Override
                                    public void onUICallBack(Object response) {
                                        handleMomentResult((MomentResult) response);
                                    }

                                    public void handleMomentResult(MomentResult result) {
                                        if (result != null && result.isSuccess()) {
                                            // A null list gets a new one holding just the result;
                                            // a res that is already present is not added again.
                                            if (moments == null) {
                                                moments = new ArrayList<>();
                                                moments.add(result.info);
                                            } else if (!containsMoment(result.info.res)) {
                                                // keep the avatar first; an empty list takes the new item at 0
                                                moments.add(Math.min(1, moments.size()), result.info);
                                            }
                                            momentAdapter.notifyDataSetChanged();
                                            picsRecycler.scrollToPosition(0);
                                        }
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    protected void onTipError(String msg) {
                                        runOnActivityThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.showErrorToast(getContext(), msg, 0);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Object data) {
                                runOnActivityThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        ToastHelper.showErrorToast(getContext(), "上传照片失败", 0);
                                    }
                                });
                            }
                        }, null);
                    }
                    // Runs at once, before any upload finishes.
                    momentAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 4002 && resultCode == Activity.RESULT_OK) {
            final String path = data.getStringExtra("path");
            final String voiceDir = StorageUtils.getStoragePath(userInfo.jid);
            MediaFileEngine.getInstance().uploadImage(voiceDir, path, "moment", new ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    getUserApi().updateProfileKey("voice", voiceDir, new UICallBack() {
                        @Override
                        public void onUICallBack(Object response) {
                            handleResult((BaseResult) response);
                        }

                        public void handleResult(BaseResult result) {
                            if (result != null && result.isSuccess()) {
                                // localVoice gets the recorded file, so the first play needs no
                                // download.
                                userInfo.localVoice = path;
                                userInfo.voice = voiceDir;
                                refreshVoiceButton();
                                runOnActivityThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showSuccessToast(getContext(), "提交成功", 0);
                                    }
                                });
                            }
                        }

                        @Override
                        protected void onTipError(String msg) {
                            ToastHelper.showErrorToast(getContext(), msg, 0);
                        }
                    });
                }

                @Override
                public void onFailure(Object data) {
                    runOnActivityThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showErrorToast(getContext(), "提交失败", 0);
                        }
                    });
                }
            }, null);
        }
    }

    /**
     * Reads the fragment's moments field on each call, so any code that replaces or changes that
     * list must notify this adapter.
     */
    public class MomentAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MomentViewHolder) holder, position);
        }

        public MomentViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pics, parent, false);
            return new MomentViewHolder(view);
        }

        public void bindHolder(MomentViewHolder holder, int position) {
            // Cleared first, so a recycled holder does not show its previous picture while the new
            // one loads.
            holder.picView.setImageDrawable(null);
            // Each moment's res is turned into a download URL of type moment before loading.
            String fullUrl = MediaFileEngine.getDownloadUrl(moments.get(position).res, "moment");
            ImageLoader.getInstance().displayImage(fullUrl, holder.picView);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        /**
         * One listener is shared by all items; the position is looked up from the clicked view at
         * click time rather than captured at bind time.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = picsRecycler.getChildAdapterPosition(v);
                Moment moment = moments.get(position);
                final String res = moment.res;
                // The current avatar cannot be changed or deleted from here, so tapping it shows
                // an error toast instead of the action dialog.
                if (res.equals(userInfo.avatar)) {
                    ToastHelper.showErrorToast(getContext(), "当前头像不能删除", Toast.LENGTH_SHORT);
                } else {
                    showPicActionDialog(position);
                }
            }
        };

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return moments == null ? 0 : moments.size();
        }

        class MomentViewHolder extends RecyclerView.ViewHolder {
            ImageView picView;

            public MomentViewHolder(View itemView) {
                super(itemView);
                picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            }
        }
    }
}
