/*
 * Shows a user's profile page: a header with avatar, blurred background, nickname and company and
 * building info sits above a pager of tabs holding goods grids and user lists, all inside a
 * scrollable layout wrapped by a pull-to-refresh layout. The target user comes from setArguments,
 * as a UserInfo or only a jid. onCreateViewLazy2 compares that jid with the session user to choose
 * between five own-profile tabs and two tabs for another user, and onResumeLazy2 fetches account
 * info and feeds it through updateViews. Scroll position drives the action bar's opacity, title
 * and status-bar mode, and the atTop flag that gates pulling to refresh. Clicks open other
 * activities or dialogs that call UserDataClient and update fields and views when the call
 * succeeds.
 */
package com.lorvelix.happy.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.FinalPage;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.EditMyInfoActivity;
import com.lorvelix.happy.ui.activity.LocationInfoActivity;
import com.lorvelix.happy.ui.activity.MyBeanActivity;
import com.lorvelix.happy.ui.activity.SelectPicturesActivity;
import com.lorvelix.happy.ui.activity.SettingActivity;
import com.lorvelix.happy.ui.model.VersionUpdateManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.verify.ActionHost;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.ImagePagerActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.refresh.QDPullToRefreshLayout;
import com.lorvelix.ui.refresh.RefreshListener;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.ScrollableHelper;
import com.lorvelix.ui.view.ScrollableLayout;
import com.lorvelix.util.BitmapBlur;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Works through the LazyFragment hooks ending in Lazy2. The view fields are only bound inside
 * onCreateViewLazy2, so every listener and handler below that touches a view assumes that method
 * has already run.
 */
public class ProfileFragment extends LazyFragment{

    /**
     * Written by the scroll listener, which sets it to true only when the scroll offset is 0, and
     * read by the refresh layout's canPull. It starts false, so pulling to refresh stays off until
     * the first scroll callback reports offset 0.
     */
    private boolean atTop;
    /**
     * The profile being shown. It is null when the arguments carried only a jid, until the account
     * fetch returns. It is later replaced by fetch results, by the location editor's result, or by
     * a session push when this is the user's own profile.
     */
    private UserInfo userInfo;

    private TextView titleView,nicknameView,idView,statusView, companyView, buildingView,followButton ,inviteInfoView, myBeanView, beanCountView;
    private ScrollableLayout scrollLayout;
    private ImageView avatarView, bgView;
    private View redTipView,otherView,findUserButton, chatButton, moreButton, backButton, actionBarView,
            setButton,infoLayout,inviteButton ,beanLayout,tabLine;
    private ViewPager viewPager;
    private int titleYMaxOffset;
    private Dialog dialog;
    /**
     * Set in setArguments, before the view exists. When it is null, onCreateViewLazy2 adds no tabs
     * or fragments, and onResumeLazy2 skips the fetch when it is null or empty.
     */
    private String jid;
    /**
     * Checked before the unfollow request starts and cleared when that request answers, so a
     * second tap on the confirm item does not send a duplicate request.
     */
    private volatile boolean isRequesting;
    private boolean isMySelf;
    /**
     * The last successful account response. updateViews reads its invite company and inviter
     * fields to decide what the invite area shows.
     */
    private AccountInfoResult accountInfo;
    private String username;
    private FragmentAdapter adapter;
    private UserDataClient httpApi;
    /**
     * Width of one tab in pixels, converted from 75dp. Every move of the tab indicator is measured
     * in multiples of this value.
     */
    private int tabWidth;
    /**
     * Base translation of the tab indicator, added to page position times tabWidth. With five tabs
     * it is -2 tab widths, so page 2 gives translation 0. With two tabs it is minus half a tab, so
     * the pages sit at -0.5 and +0.5 tab widths.
     */
    private int tabLineOffset;
    private QDActivity activity;
    /**
     * Index of the page shown now. The refresh listener uses it to pick which tab fragment
     * finishes the refresh.
     */
    private int currentTab;
    /**
     * Tab header views. Their order must match the order of fragments added to the adapter,
     * because a click's index in this list becomes the pager page.
     */
    private ArrayList<View> tabViews; // tabs

    public QDPullToRefreshLayout refreshLayout;

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        setContentView(R.layout.layout_profile);
        activity = (QDActivity) getActivity();
        refreshLayout = (QDPullToRefreshLayout)findViewById(R.id.view_refresh);
        View headView = findViewById(R.id.head_view);
        refreshLayout.setHeaderView(headView);
        // Pulling is allowed only while the scroll layout reports offset 0. Otherwise a downward
        // drag inside a scrolled list would start a refresh instead of scrolling.
        refreshLayout.setViewEnableHandler(new QDPullToRefreshLayout.ViewEnableHandler() {
            @Override
            public boolean canPull(View pullableView) {
                return atTop;
            }
        });

        refreshLayout.setOnPullGapListener(new QDPullToRefreshLayout.PullGapListener() {
            @Override
            public void onPullGap(float gap) {
                // Enlarges the background by 2.2 times the pull distance. For example, with a
                // 300px image and a 50px pull, the scale is (110 + 300) / 300, about 1.37. The
                // pivot at top centre keeps the image's top edge fixed while it grows down and to
                // both sides.
                float scale = (gap *2.2f+bgView.getHeight())/bgView.getHeight();
                bgView.setPivotX(bgView.getWidth() / 2f);
                bgView.setPivotY(0);
                bgView.setScaleX(scale);
                bgView.setScaleY(scale);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is delegated to the visible tab's fragment, which must implement
                // ActionHost or this cast throws a ClassCastException. The spinner stops only when
                // that fragment fires the registered action.
                final ActionHost actionHost = (ActionHost) adapter.getItem(currentTab);
                actionHost.setActionListener(new ActionHost.Action() {
                    @Override
                    public void onAction() {
                        refreshLayout.finishRefresh();
                    }
                });
            }
        });
        myBeanView = (TextView) findViewById(R.id.tv_my_bean);
        beanCountView = (TextView) findViewById(R.id.tv_bean_count);
        actionBarView = findViewById(R.id.action_bar);
        // Top padding equal to the status bar height keeps the action bar's buttons below the
        // status bar area.
        actionBarView.setPadding(0, activity.getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        redTipView = findViewById(R.id.red_tip);
        otherView = findViewById(R.id.view_other);
        inviteButton = findViewById(R.id.btn_invite);
        infoLayout = findViewById(R.id.ll_info);
        beanLayout = findViewById(R.id.ll_bean);
        inviteInfoView = (TextView) findViewById(R.id.tv_invite_info);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        idView = (TextView) findViewById(R.id.tv_id);
        scrollLayout = (ScrollableLayout) findViewById(R.id.scroller_view);
        // Adds the status bar height to the layout's existing top padding. Left, right and bottom
        // padding are set to 0.
        scrollLayout.setPadding(0, scrollLayout.getPaddingTop() + activity.getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        tabLine = findViewById(R.id.tab_line);
        setButton = findViewById(R.id.btn_set);
        titleView = (TextView) findViewById(R.id.tv_title);
        followButton = (TextView) findViewById(R.id.btn_follow);
        findUserButton = findViewById(R.id.btn_find_user);
        statusView = (TextView) findViewById(R.id.tv_des);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        companyView = (TextView) findViewById(R.id.tv_company);
        buildingView = (TextView) findViewById(R.id.tv_building);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        bgView = (ImageView) findViewById(R.id.iv_bg);
        chatButton = findViewById(R.id.btn_chat);
        moreButton = findViewById(R.id.btn_more);
        backButton = findViewById(R.id.btn_back);
        // For example, at a density of 3 this is 225px, so the own-profile offset becomes -450px.
        tabWidth =  DisplayUtils.dip2px(getActivity(),75.0F);

        beanLayout.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        companyView.setOnClickListener(clickListener);
        buildingView.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        findUserButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);

        tabViews = new ArrayList<>();
        adapter = new FragmentAdapter(getChildFragmentManager());

        // Runs before the tabs are built, so a UserInfo passed in the arguments fills the header
        // at once. When only a jid was given, this call does nothing and the fetch in
        // onResumeLazy2 fills the header later.
        updateViews();
        int tab = 0;
        if (jid != null) {
            // The page counts as the user's own profile only when the jid equals the session
            // user's jid. That choice controls which buttons, tabs and header features appear.
            if (jid.equals(UserSession.getUserInfo().jid)) {
                isMySelf = true;
                setButton.setVisibility(View.VISIBLE);
                findUserButton.setVisibility(View.VISIBLE);
                beanLayout.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                // Five tabs, in the same order as the five fragments added below.
                tabViews.add(findViewById(R.id.tab_buy));
                tabViews.add(findViewById(R.id.tab_sell));
                tabViews.add(findViewById(R.id.tab_collection));
                tabViews.add(findViewById(R.id.tab_follow));
                tabViews.add(findViewById(R.id.tab_fans));
                // A limit of 4 keeps all five pages alive, so switching tabs does not rebuild
                // their lists.
                viewPager.setOffscreenPageLimit(4);

                // The byte passed to each newInstance, together with the jid, sets what the
                // fragment lists. Index i here must stay paired with index i in tabViews.
                adapter.addFragment(GoodsGridFragment.newInstance((byte) 1,jid));
                adapter.addFragment(GoodsGridFragment.newInstance((byte) 0,jid));
                adapter.addFragment(GoodsGridFragment.newInstance((byte) 2,jid));
                adapter.addFragment(UserListFragment.newInstance((byte) 0,jid));
                adapter.addFragment(UserListFragment.newInstance((byte) 1,jid));

                tabLineOffset = -tabWidth * 2;
            } else {
                isMySelf = false;
                followButton.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                beanLayout.setVisibility(View.GONE);
                setButton.setVisibility(View.GONE);
                findUserButton.setVisibility(View.GONE);

                // Another user's profile keeps only the first two tab headers, so the other three
                // are hidden from the layout.
                findViewById(R.id.tab_collection).setVisibility(View.GONE);
                findViewById(R.id.tab_follow).setVisibility(View.GONE);
                findViewById(R.id.tab_fans).setVisibility(View.GONE);

                tabViews.add(findViewById(R.id.tab_buy));
                tabViews.add(findViewById(R.id.tab_sell));
                // With two pages, a limit of 1 keeps both alive.
                viewPager.setOffscreenPageLimit(1);

                adapter.addFragment(GoodsGridFragment.newInstance((byte) 1,jid));
                adapter.addFragment(GoodsGridFragment.newInstance((byte) 0,jid));
                // Another user's profile opens on the second of its two pages.
                tab = 1;
                // For example, with tabWidth 150 this is -75, so page 0 sits at -75 and page 1 at
                // +75.
                tabLineOffset = (int)(-tabWidth/2f);
            }
        }

        for (int i = 0; i < tabViews.size();i++) {
            View tabView = tabViews.get(i);
            tabView.setOnClickListener(tabClickListener);
        }
        viewPager.setAdapter(adapter);
        // Places the indicator at page 0's position before any scroll callback arrives.
        tabLine.setTranslationX(tabLineOffset);
        // Registered before setCurrentItem, so a switch away from page 0 is reported through the
        // listener.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(tab);

        // Set directly because ViewPager reports no page selection when the current item does not
        // change, which happens when the start page is 0.
        currentTab = tab;

        // Tells the scroll layout which child scrolls, so header collapse and list scroll hand off
        // to the visible tab. Each adapter fragment must implement ScrollableContainer.
        scrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) adapter.getItem(tab));
        scrollLayout.setOnScrollListener(scrollListener);


        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);

        // Opens the gate in accountHandler. It is closed again in onDestroyViewLazy.
        isActive = true;
        // The update badge is shown only on the user's own profile, and only when a newer version
        // is reported.
        if (isMySelf && VersionUpdateManager.getInstance().hasNewVersion()) {
            redTipView.setVisibility(View.VISIBLE);
        } else redTipView.setVisibility(View.GONE);

        if(isMySelf){
            // Only the user's own profile listens for session account changes. The unregister in
            // onDestroyViewLazy runs in both cases.
            ProtocolHandlers.getInstance().userInfoHandler.register(accountHandler);
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Cleared before unregistering, so a message already queued for the handler finds the flag
        // false and touches no destroyed views.
        isActive = false;
        ProtocolHandlers.getInstance().userInfoHandler.unregister(accountHandler);
    }

    private boolean isActive;
    /**
     * Reloads the header from UserSession when an account push arrives. It acts only while the
     * view exists and only if jid still equals the session user's jid.
     */
    private Handler accountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isActive){
                if (jid != null && jid.equals(UserSession.getUserInfo().jid)){
                    userInfo = UserSession.getUserInfo();
                    username = UserSession.getCurrentUser().username;
                    updateViews();
                }
            }
        };
    };
    @Override
    protected void onResumeLazy2() {
        super.onResumeLazy2();
        // Fetches on every resume, so changes made in activities opened from here show up when the
        // user comes back.
        if(!TextUtils.isEmpty(jid)){
            this.getHttpApi().getAccountInfo(jid, new UICallBack<AccountInfoResult>() {

                @Override
                public void onUICallBack(AccountInfoResult response) {
                    handleResult(response);
                }

                public void handleResult(AccountInfoResult response) {
                    if (response != null && response.isSuccess()) {
                        // On the user's own profile, the fresh username and userInfo are written
                        // back into UserSession. The mutated current-user object is passed back
                        // through setCurrentUser.
                        if (isMySelf) {
                            if(response.user != null){
                                UserSession.getCurrentUser().username = response.user.username;
                                UserSession.setCurrentUser(UserSession.getCurrentUser());
                            }
                            UserSession.setUserInfo(response.userInfo);
                        }
                        // The fragment's copy is replaced for any user, and accountInfo is kept so
                        // updateViews can evaluate the invite fields.
                        ProfileFragment.this.userInfo = response.userInfo;
                        accountInfo = response;
                        if (response.user != null) {
                            username = response.user.username;
                        }
                        updateViews();
                    }
                }
            });
        }
    }
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A serialized UserInfo takes precedence, and its jid is used. The "jid" string argument
        // is read only when no UserInfo was passed.
        userInfo = (UserInfo) args.getSerializable("userinfo");
        if(userInfo == null){
            jid = args.getString("jid");
        }else {
            jid = userInfo.jid;
        }
    }

    /**
     * One listener for all header buttons, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_avatar:
                    if(isMySelf){
                        // With no avatar on record, the picker opens directly with request code 1.
                        // Otherwise a two-item dialog offers changing or viewing the avatar.
                        if(userInfo == null || TextUtils.isEmpty(userInfo.avatar)){
                            Intent intent = new Intent(getContext(), SelectPicturesActivity.class);
                            intent.putExtra("mode", 0);
                            intent.putExtra("title", "相册");
                            startActivityForResult(intent, 1);
                        }else {
                            ArrayList<String> list = new ArrayList<String>(2);
                            list.add("修改头像");
                            list.add("查看头像");
                            dialog = DialogUtils.generateListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // Cleared after dismissing so the shared field does not keep
                                    // pointing at a closed dialog.
                                    dialog = null;

                                    if(position == 0){
                                        Intent intent = new Intent(getContext(), SelectPicturesActivity.class);
                                        intent.putExtra("mode", 0);
                                        intent.putExtra("title", "相册");
                                        startActivityForResult(intent, 1);
                                    }else {
                                        if(userInfo != null && userInfo.avatar != null)
                                            showAvatarPreview();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }else {
                        // For another user, tapping the avatar only previews it, and only when an
                        // avatar value exists.
                        if(userInfo != null && userInfo.avatar != null) showAvatarPreview();
                    }
                    break;
                case R.id.tv_company:
                    // Request code 2 makes onActivityResult take the returned UserInfo and redraw
                    // the header.
                    if(userInfo != null)
                        LocationInfoActivity.startForResult(ProfileFragment.this, 2, userInfo);
                    break;
                case R.id.tv_building:
                    if(userInfo != null)
                        LocationInfoActivity.startForResult(ProfileFragment.this, 2, userInfo);
                    break;

                case R.id.btn_invite:
                    onInviteClick();
                    break;
                case R.id.btn_follow:
                    onFollowClick();
                    break;
                case R.id.btn_more:
                    showMoreDialog();
                    break;
                case R.id.btn_chat:
                    if(userInfo != null){
                        // Starts the chat with the full profile when it is known, and falls back
                        // to the bare jid before the fetch returns.
                        ChatActivity.startWithGoods(getContext(), null,userInfo);
                    }else {
                        ChatActivity.startWithJid(getContext(), jid);
                    }
                    break;
                case R.id.btn_back:
                    getActivity().finish();
                    break;
                case R.id.ll_bean:
                    Intent mIntent = new Intent(getContext(), MyBeanActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.btn_set:
                    Intent intent = new Intent(getContext(), SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_find_user:
                    Intent intent1 = new Intent(getContext(), EditMyInfoActivity.class);
                    startActivity(intent1);
                    break;
            }
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the tapped header back to its page through its list position.
            int position = tabViews.indexOf(v);
            viewPager.setCurrentItem(position, true);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // For example, with tabWidth 150 and offset -300, halfway between pages 1 and 2 gives
            // 1.5 × 150 − 300 = −75. The indicator slides smoothly while the user drags.
            tabLine.setTranslationX((position + positionOffset) * tabWidth + tabLineOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Clears every tab first so only the new page's header stays selected.
            for(int i = 0;i<tabViews.size();i++){
                tabViews.get(i).setSelected(false);
            }
            tabViews.get(position).setSelected(true);
            currentTab = position;
            // Points the scroll layout at the new page's list so later vertical scrolling drives
            // that list.
            scrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) adapter.getItem(position));
        }
    };
    private ScrollableLayout.OnScrollListener scrollListener = new ScrollableLayout.OnScrollListener() {
        @Override
        public void onScroll(int currentY, int maxY) {
            Logger.verbose(tag,"currentY:"+currentY+"----maxY:"+maxY+"----titleYMaxOffset:"+titleYMaxOffset);
            // Fraction of the collapse done so far. For example, currentY 120 of maxY 400 gives
            // 0.3, which makes a background alpha of 76 and an info alpha of 0.7.
            float alpha = (float) currentY / maxY;
            // At full collapse the bar turns solid white, shows the nickname as its title and
            // switches the status bar to dark mode. The selected flag makes this run once per
            // transition, not on every scroll callback.
            if(currentY == maxY){
                if(!actionBarView.isSelected()){
                    actionBarView.setBackgroundColor(Color.WHITE);
                    actionBarView.setSelected(true);
                    titleView.setText(nicknameView.getText());
                    titleView.setVisibility(View.VISIBLE);
                    activity.setStatusBarDarkMode();
                    if(isMySelf){
                        myBeanView.setVisibility(View.GONE);
                    }
                    beanCountView.setTextSize(18);
                }
            }else {
                Logger.verbose(tag,"alpha:::"+alpha);
                // Below full collapse the bar fades in with scroll progress. If the bar was just
                // leaving the collapsed state, the following block overrides this colour with
                // transparent for this callback and restores the expanded look.
                actionBarView.setBackgroundColor(Color.argb((int) (255 * alpha),255, 255, 255));
                if(actionBarView.isSelected()){
                    actionBarView.setBackgroundColor(Color.TRANSPARENT);
                    actionBarView.setSelected(false);
                    activity.setStatusBarWhiteMode();
                    titleView.setVisibility(View.GONE);
                    if(isMySelf){
                        myBeanView.setVisibility(View.VISIBLE);
                    }
                    beanCountView.setTextSize(14);
                }
            }
            // Only an exact offset of 0 counts as top for the pull-to-refresh gate.
            if(currentY==0){
                atTop = true;
            }else {
                atTop = false;
            }
            // The header info fades out as the bar fades in, reaching 0 at full collapse.
            infoLayout.setAlpha(1.0f - alpha);
        }
    };

    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Each loaded avatar is blurred with radius 18 and becomes the page background, so
            // every avatar change also changes the background.
            Bitmap bitmap = BitmapBlur.fastBlur(loadedImage, 18, false);
            bgView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Fills the header from userInfo and, for another user, decides whether the invite button or
     * the introducer line is shown. It does nothing while userInfo is null.
     */
    private void updateViews() {

        if (userInfo != null) {
            nicknameView.setText(userInfo.nickname);
            // The ID line is hidden until a username is known, which can come from the fetch or
            // from the session push.
            if(TextUtils.isEmpty(username)){
                idView.setVisibility(View.GONE);
            }else {
                idView.setVisibility(View.VISIBLE);
                idView.setText("小豆ID  "+username);
            }
            // The selected state follows the gender check, so a state-list drawable on this view
            // can differ by gender.
            idView.setSelected(UserInfo.isGirl(userInfo.gender));
            if (TextUtils.isEmpty(userInfo.status)){
                statusView.setVisibility(View.GONE);
            }else {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(userInfo.status);
            }

            if(userInfo.getCompanyInfo() != null){
                companyView.setVisibility(View.VISIBLE);
                companyView.setText(userInfo.getCompanyInfo().company_name);
                companyView.setSelected(userInfo.company_valid == 1);
            }else {
                companyView.setVisibility(View.GONE);
            }

            if(userInfo.getBuildInfo() != null){
                buildingView.setVisibility(View.VISIBLE);
                buildingView.setText(userInfo.getBuildInfo().build_name);
                // Text longer than 6 characters gets a minimum width of 6 ems, and shorter text
                // gets no minimum. For example, an 8-character building name sets min ems to 6.
                if(buildingView.length() > 6){
                    buildingView.setMinEms(6);
                }else {
                    buildingView.setMinEms(0);
                }
                buildingView.setSelected(userInfo.build_valid == 1);
            }else{
                buildingView.setVisibility(View.GONE);
            }

            if (userInfo.isFollow()) {
                followButton.setText("已关注");
            } else {
                followButton.setText("关注");
            }
            // For another user, whose company is positive in the session, there are three cases.
            // If the account's invite company equals the session user's company, show who made the
            // introduction. If the viewed user's company already matches, show neither. Otherwise
            // offer the invite button. On the user's own profile, or with no company, both are
            // hidden.
            if (!isMySelf) {
                if (UserSession.getUserInfo().company_id > 0) {//有公司
                    if (accountInfo != null && accountInfo.inviteCompanyInfo != null && accountInfo.inviteCompanyInfo.company_id == UserSession.getUserInfo().company_id) {
                        inviteInfoView.setVisibility(View.VISIBLE);
                        String name;
                        // Assumes inviteUserInfo is present whenever inviteCompanyInfo is. The
                        // inviter is named "我" when it is the session user.
                        if (accountInfo.inviteUserInfo.jid.equals(UserSession.getCurrentUser().jid)) {
                            name = "我";
                        } else name = accountInfo.inviteUserInfo.getName();
                        inviteInfoView.setText("由" + name + "介绍到" + accountInfo.inviteCompanyInfo.company_name);
                        inviteButton.setVisibility(View.GONE);

                    } else {
                        if (userInfo.getCompanyInfo() != null && userInfo.getCompanyInfo().company_id == UserSession.getUserInfo().company_id) {
                            inviteButton.setVisibility(View.GONE);
                            inviteInfoView.setVisibility(View.GONE);
                        } else {
                            inviteButton.setVisibility(View.VISIBLE);
                            inviteInfoView.setVisibility(View.GONE);
                        }
                    }
                } else {//没有公司
                    inviteButton.setVisibility(View.GONE);
                    inviteInfoView.setVisibility(View.GONE);
                }
            } else {
                inviteButton.setVisibility(View.GONE);
                inviteInfoView.setVisibility(View.GONE);
            }
            // The avatar key becomes a download URL. The listener then blurs the loaded bitmap
            // into the background.
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(userInfo.avatar, "avatar"), avatarView, avatarLoadingListener);

        }
    }

    private void showAvatarPreview() {
        // Builds a single preview page for the image pager. Its url is the avatar key, and its jid
        // is the profile's jid.
        List<FinalPage> list = new ArrayList<FinalPage>();
        FinalPage page = new FinalPage();
        page.mode = 0;
        page.from = 3;
        page.isComment = 0;
        page.enableComment = 1;
        page.url = userInfo.avatar;
        // Gets 1 when the profile belongs to another user and 0 when it is the user's own, the
        // opposite of this fragment's flag.
        page.isMySelf = !isMySelf ? 1 : 0;
        page.jid = jid;
        list.add(page);
        Intent intent = new Intent(getContext(), ImagePagerActivity.class);
        intent.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) list);
        startActivity(intent);
        // The zoom animations replace the default transition into the pager.
        getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the avatar picker. Only the first returned image is used, so the list
        // is assumed non-empty. The square file is uploaded under a new key built from the session
        // jid, and then the profile is updated to that key.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List<ImageInfo> list = data.getParcelableArrayListExtra("imgs");
            final ImageInfo imageInfo = list.get(0);

            final String key = StorageUtils.generateFileKey(UserSession.getCurrentUser().jid);
            showProgressDialog("");
            MediaFileEngine.getInstance().uploadImage(key, imageInfo.mSquareName, "avatar", new ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    // The upload callback's thread is not assumed, so control returns to the
                    // activity thread before the request and the view updates.
                    runOnActivityThread(new Runnable() {
                        @Override
                        public void run() {
                            getHttpApi().updateBasicInfo(key, null, null,null, new UICallBack<BaseResult>() {
                                @Override
                                public void onUICallBack(BaseResult response) {
                                    handleResult(response);
                                }

                                public void handleResult(BaseResult response) {
                                    dismissProgressDialog();
                                    if (response != null && response.isSuccess()) {
                                        // Shows the local square file, so no download is needed.
                                        // The listener also re-blurs it into the background.
                                        ImageLoader.getInstance().displayImage("file://" + imageInfo.mSquareName, avatarView,avatarLoadingListener);
                                        // Updated only after the server accepts the new key, so
                                        // the session never points at an avatar the profile does
                                        // not use.
                                        UserSession.getUserInfo().avatar = key;
                                    } else {
                                        ToastHelper.showErrorToast(getContext(), "更新头像信息失败,请重试", 0);
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(Object result) {
                    runOnActivityThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ToastHelper.showErrorToast(getContext(), "上传头像失败,请重试", 0);
                        }
                    });
                }
            }, null);
        }else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            // Request code 2 is the location editor, which returns the updated profile under
            // "info". A null result leaves the header as it is.
            UserInfo userInfo = (UserInfo) data.getSerializableExtra("info");
            if(userInfo != null){
                this.userInfo = userInfo;
                updateViews();
            }
        }
    }
    /**
     * more
     */
    private void showMoreDialog() {
        // The first item toggles its label with is_blacklist. Unblocking happens at once, blocking
        // first asks for confirmation, reporting sends at once, and the third item only closes the
        // menu.
        List<String> list = new ArrayList<String>();
        list.add(userInfo.is_blacklist == 1 ? "解除黑名单" : "拉黑");
        list.add("举报");
        list.add("取消");
        dialog = DialogUtils.generateListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                switch (position) {
                    case 0://拉黑名单
                        if (userInfo.is_blacklist == 1) {
                            getHttpApi().removeFromBlacklist(new String[]{jid}, new UICallBack<BaseResult>() {
                                @Override
                                public void onUICallBack(BaseResult response) {
                                    handleResult(response);
                                }

                                public void handleResult(BaseResult response) {
                                    if (response != null && response.isSuccess()) {
                                        // Only the local flag changes, so the next menu opening
                                        // offers blocking again.
                                        userInfo.is_blacklist = 0;
                                        ToastHelper.showSuccessToast(getContext(), "已解除", 0);
                                    }
                                }
                            });
                        } else {
                            showBlacklistDialog();
                        }
                        break;
                    case 1://举报
                        // Sends the report through sendResourceMessage with the jid, zero ids and
                        // no extra content, and gives a toast on either outcome.
                        getHttpApi().sendResourceMessage(jid, 0L, 0L, 0, null, new UICallBack<BaseResult>() {
                            @Override
                            public void onUICallBack(BaseResult response) {
                                handleResult(response);
                            }

                            public void handleResult(BaseResult response) {
                                if (response != null && response.isSuccess()) {
                                    ToastHelper.showSuccessToast(getContext(), "已举报，谢谢反馈", 0);
                                } else {
                                    ToastHelper.showErrorToast(getContext(), "举报失败，请重试", 0);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }
    /**
     * A confirmation dialog that explains the effect of blocking. Only the first item sends
     * addToBlacklist.
     */
    private void showBlacklistDialog() {
        List<String> list = new ArrayList<String>();
        list.add("确定");
        list.add("取消");
        dialog = DialogUtils.generateLongTitleListDialog(getContext(), list, "加入黑名单，你将不再收到对方的消息，对方也不能再竞拍你的物品", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                switch (position) {
                    case 0:
                        getHttpApi().addToBlacklist(new String[]{jid}, new UICallBack<BaseResult>() {
                            @Override
                            public void onUICallBack(BaseResult response) {
                                handleResult(response);
                            }

                            public void handleResult(BaseResult response) {
                                if (response != null && response.isSuccess()) {
                                    // The local flag is set so the more menu then offers
                                    // unblocking.
                                    userInfo.is_blacklist = 1;
                                    ToastHelper.showSuccessToast(getContext(), "已拉黑", 0);
                                } else {
                                    ToastHelper.showErrorToast(getContext(), "拉黑失败，请重试", 0);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // On start, the status bar mode is restored to match whether the bar is collapsed, which
        // the selected flag records. On stop it falls back to dark mode.
        activity.setStatusBarMode(activity, actionBarView.isSelected());
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        activity.setStatusBarDarkMode();
    }

    /**
     * Created on first use, and this one instance is shared by every request from this fragment.
     */
    private UserDataClient getHttpApi() {
        if (httpApi == null)
            httpApi = new UserDataClient();
        return httpApi;
    }

    /**
     * 点击关注
     */
    private void onFollowClick() {
        if (!userInfo.isFollow()) {
            if (!isRequesting) {
                isRequesting = true;
            }
        } else {
            // A user who is already followed must confirm in a dialog before the unfollow request
            // is sent.
            showUnfollowDialog();
        }
    }

    /**
     * 取消关注
     */
    private void showUnfollowDialog() {
        List<String> list = new ArrayList<>();
        list.add("取消关注");
        list.add("取消");
        dialog = DialogUtils.generateListDialog(getContext(), list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Acts only for the first item and only when no request is in flight.
                if (position == 0 && !isRequesting) {
                    isRequesting = true;
                    getHttpApi().removeFriends(new String[]{userInfo.jid}, new UICallBack<BaseResult>() {
                        @Override
                        public void onUICallBack(BaseResult response) {
                            handleResult(response);
                        }

                        public void handleResult(BaseResult response) {
                            if (response != null && response.isSuccess()) {
                                userInfo.setFollow(false);
                                // Observers of followListHandler are told the follow list changed.
                                // This page only updates its own button text.
                                ProtocolHandlers.getInstance().followListHandler.notifyDataChanged();
                                followButton.setText("关注");
                            } else {
                                ToastHelper.showErrorToast(getContext(), "取消关注失败，请重试", 0 );
                            }
                            // Cleared on success and on failure, so the button works again after
                            // either answer.
                            isRequesting = false;
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * 邀请
     */
    private void onInviteClick() {
        // Only a session user whose company_valid is 1 reaches the invite confirmation. Anyone
        // else is offered a path to LocationInfoActivity to verify their company first.
        if (UserSession.getUserInfo().company_valid != 1) {
            showNoCertifyDialog(getContext());
        } else {
            showInviteConfirmDialog(getContext());
        }
    }

    public void showNoCertifyDialog(Context context) {
        DialogUtils.generalDialogWithTwoLinearBtn(context, "你的公司信息没有通过认证\n不能介绍" + userInfo.getThirdGender() + "到你的公司", "去认证", "稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Opens the editor for the session user's own profile, not the one being viewed.
                LocationInfoActivity.start(getContext(), UserSession.getUserInfo());
            }
        }, null).show();
    }

    /**
     * Uses a local dialog that shadows the field, so this popup never replaces or clears the
     * shared dialog reference used by the list dialogs.
     */
    public void showInviteConfirmDialog(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.invite_alert_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.PopDialog);
        dialog.setContentView(dialogView);

        //confirm
        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress indicator stays up until the callback, while the confirm popup
                // closes as soon as the request starts.
                showProgressDialog("");
                getHttpApi().addUserToCompany(userInfo.jid, UserSession.getUserInfo().company_id, new UICallBack<BaseResult>() {
                    @Override
                    public void onUICallBack(BaseResult response) {
                        handleResult(response);
                    }

                    public void handleResult(BaseResult response) {
                        dismissProgressDialog();
                        if (response != null && response.isSuccess()) {
                            // On success the invite button is hidden so the same user cannot be
                            // invited twice from this view. A notice names the user and the
                            // company.
                            inviteButton.setVisibility(View.GONE);
                            DialogUtils.generateDialog(getContext(), "已经通知了" + userInfo.nickname + "\n你介绍" + userInfo.getThirdGender() + "加入" + UserSession.getUserInfo().getCompanyInfo().company_name + "\n等" + userInfo.getThirdGender() + "同意后就可以\n和你的同事一起竞拍了", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                        }
                    }

                    @Override
                    protected void onTipError(String errorMsg) {
                        DialogUtils.generateDialog(getContext(), errorMsg, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }
                });
                dialog.dismiss();
            }
        });
        //cancel
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText("介绍" + userInfo.nickname + "到" + UserSession.getUserInfo().getCompanyInfo().company_name);
        // The width is adjusted before showing so the custom popup layout is sized for the screen.
        DialogUtils.processDialogWidth(dialog,context);
        dialog.show();
    }

}
