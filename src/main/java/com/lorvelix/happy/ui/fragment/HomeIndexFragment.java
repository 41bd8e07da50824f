/*
 * Builds the home screen: a TabLayout row of feed filters ("同公司", "圈子", "关注", one tab per invited
 * company other than the user's own, then "同楼") above a four-page ViewPager of list fragments that
 * four text tabs switch between. Choosing a tab runs switchTab, which saves the choice in
 * UserPrefs, shows or hides the circle list, the wish text tab and an apply panel, and passes the
 * filter to three of the page fragments. restoreSelectedTab reads those prefs back after the tabs
 * are built. One Handler takes messages from wishPublishNotifier and GroupMessageManager: code
 * 4181 jumps to the wish page and 4200 toggles tab 1's badge. userInfo must be loaded by
 * refreshCompanyOpen before setupTabs, which compares company ids against it.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.common.prefs.UserPrefs;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.chat.GroupListView;
import com.lorvelix.happy.ui.model.GroupMessageManager;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.network.http.data.result.InviteCompany;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.adapter.FragmentStateAdapter;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.view.NoScrollViewPager;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HomeIndexFragment extends LazyFragment implements View.OnClickListener {

    @AndroidView(R.id.tv_new)
    private TextView tabNew;
    @AndroidView(R.id.tv_hot)
    private TextView tabHot;
    @AndroidView(R.id.tv_seckill)
    private TextView tabSeckill;
    @AndroidView(R.id.tv_wish)
    private TextView tabWish;
    @AndroidView(R.id.view_tab_index)
    private View tabIndexView;

    @AndroidView(R.id.layout_tab)
    private TabLayout tabLayout;

    @AndroidView(R.id.view_stub_apply)
    private ViewStub applyViewStub;
    @AndroidView(R.id.group_container)
    private FrameLayout groupContainer;

    @AndroidView(R.id.viewpager_home_index)
    private NoScrollViewPager viewPager;
    private FragmentStateAdapter pagerAdapter;
    private HotIndexFragment hotIndexFragment;
    private NewIndexFragment newIndexFragment;
    private SecKillIndexFragment secKillIndexFragment;
    private WishIndexFragment wishIndexFragment;
    private View applyView;
    private UserInfo userInfo;
    /**
     * After setupTabs this holds only the invited companies whose id differs from the user's own,
     * in tab order: entry i belongs to tab i + 3.
     */
    private List<InviteCompany> companies;
    /**
     * True only when the user's company info has is_open equal to 1; when false, choosing tab 0
     * shows the apply panel instead of refreshing the lists.
     */
    private boolean companyOpen;
    /**
     * True while tab 0 is selected; onPageSelected reads it to decide scrolling on page 2.
     */
    private boolean companyTabActive;
    /**
     * Created once in setupTabs, its view added into groupContainer and registered; unregistered
     * in onDestroy.
     */
    private GroupListView loadingHelper;

    /**
     * Registered with wishPublishNotifier for the life of the view, but with GroupMessageManager
     * only between start and stop.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Returns to tab 0, the only tab under which switchTab shows the wish text tab,
                // then opens page 3 and reloads the wish list from the top.
                case 4181:
                    if (tabLayout.getSelectedTabPosition() != 0) { // 同公司tab
                        // Selecting it fires onTabSelected, so switchTab(5) runs before the pager
                        // moves to page 3.
                        tabLayout.getTabAt(0).select();
                    }
                    viewPager.setCurrentItem(3);
                    if (wishIndexFragment != null) {
                        wishIndexFragment.scrollToTop();
                        wishIndexFragment.refresh();
                    }
                    break;

                case 4200:
                    // Tab 1's badge is visible exactly when GroupMessageManager reports any
                    // groups.
                    View spot = getTabBadge(1);
                    if (spot != null) {
                        if (GroupMessageManager.getInstance().hasGroups()) {
                            spot.setVisibility(View.VISIBLE);
                        } else {
                            spot.setVisibility(View.GONE);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_index, null, false);

        QDActivity activity = (QDActivity) getActivity();

        activity.getTintManager().setTintColor(getResources().getColor(R.color.color_f5f5f5));
        activity.setStatusBarDarkMode();

        // Pushes fl_main down by the status bar height so content starts below the tinted status
        // bar.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.fl_main).getLayoutParams();
        lp.setMargins(0, activity.getTintManager().getConfig().getStatusBarHeight(), 0, 0);

        setContentView(view);
        // Fills every @AndroidView field from the inflated view; nothing may touch those fields
        // before this.
        AndroidAutowire.autowireFragment(this, getClass(), view, getActivity());

        // Also loads userInfo, whose company_id setupTabs and restoreSelectedTab read, so this
        // must stay ahead of setupTabs.
        companyOpen = refreshCompanyOpen();

        setupTabs();
        bindClickListeners();

        // Paired with the unregister in onDestroyViewLazy.
        ProtocolHandlers.getInstance().wishPublishNotifier.register(messageHandler);
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // The handler is unregistered while stopped, so the badge is recomputed on each start
        // rather than relying on messages missed meanwhile.
        if (GroupMessageManager.getInstance().hasGroups()) {
            getTabBadge(1).setVisibility(View.VISIBLE);
        } else {
            getTabBadge(1).setVisibility(View.GONE);
        }
        GroupMessageManager.getInstance().registerHandler(messageHandler);
    }

    private void bindClickListeners(){
        tabNew.setOnClickListener(this);
        tabHot.setOnClickListener(this);
        tabSeckill.setOnClickListener(this);
        tabWish.setOnClickListener(this);
    }

    private void setupTabs(){
        // Does anything only on a repeat call, when pagerAdapter already exists.
        releaseFragments();
        if (loadingHelper == null) {
            loadingHelper = new GroupListView(getContext());
            View view = loadingHelper.createView(groupContainer);
            groupContainer.addView(view);
            loadingHelper.register();
        }
        // A null list from the session is treated as empty, giving just the four fixed tabs.
        companies = UserSession.getInviteCompanies();
        if (companies == null) {
            companies = new ArrayList<>();
        }
        pagerAdapter = new FragmentStateAdapter(getChildFragmentManager());
        newIndexFragment = NewIndexFragment.newInstance();
        pagerAdapter.addFragment(newIndexFragment);

        hotIndexFragment = HotIndexFragment.newInstance();
        pagerAdapter.addFragment(hotIndexFragment);

        secKillIndexFragment = SecKillIndexFragment.newInstance();
        pagerAdapter.addFragment(secKillIndexFragment);

        wishIndexFragment = WishIndexFragment.newInstance();
        pagerAdapter.addFragment(wishIndexFragment);

        viewPager.setPageMargin(DisplayUtils.dip2px(getContext(), 5.0F));
        // With exactly four pages, a limit of 4 keeps every page retained when off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(false);
        viewPager.setScrollble(true);

        // Positions 0, 1 and 2 are always these three tabs, company tabs start at 3 and "同楼" is
        // always last; the tab listener, restoreSelectedTab and switchTab all rely on this layout.
        tabLayout.addTab(createTab("同公司"));
        tabLayout.addTab(createTab("圈子"));
        tabLayout.addTab(createTab("关注"));
        tabLayout.invalidate();
        tabLayout.requestLayout();
        List<InviteCompany> shownCompanies = new ArrayList<>();
        for (InviteCompany company : companies) {
            // The user's own company is already covered by tab 0, so it gets no tab of its own.
            if(company.companyId != userInfo.company_id){
                tabLayout.addTab(createTab(company.companyName));
                shownCompanies.add(company);
            }
        }
        companies = shownCompanies;
        tabLayout.addTab(createTab("同楼"));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        // The count is 4 plus the number of other companies: with none, the tabs fill the width;
        // with any, the row scrolls, centred, with no side margins.
        if (tabLayout.getTabCount() == 4) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else if(tabLayout.getTabCount() != 3){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            params.leftMargin = 0;
            params.rightMargin = 0;
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position maps to filter: last gives 4, 2 gives 6, 1 gives 7, anything else (tab
                // 0 or a company tab) gives 5. With companies A and B the tabs run 0 to 5, so tab
                // 4 (B) gives 5 and tab 5 gives 4.
                int position = tab.getPosition();
                if (position == tabLayout.getTabCount() - 1) {
                    switchTab(4);
                } else if(position == 2) {
                    switchTab(6);
                }else if(position == 1){
                    switchTab(7);
                }else {
                    switchTab(5);
                }
                Logger.info(tag, "onTabSelected" + position);


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Logger.info(tag, "onTabUnselected" + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Logger.info(tag, "onTabReselected" + tab.getPosition());
                if (tab.getPosition() != 1) {//如果是圈子的tab则不进行item跳转
                    BaseFragment item = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                    // Reselecting any other tab scrolls the visible page back to the top.
                    item.scrollToTop();
                }
            }
        });
        // Selecting a tab here fires the listener just set, which writes home_tab_selected again.
        restoreSelectedTab();
        updateTabSelection(0);
        // Attached after restoring, so pager moves made while restoring do not pass through
        // onPageSelected.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void releaseFragments() {
        if (pagerAdapter != null) {
            pagerAdapter.removeFragment(hotIndexFragment);
            pagerAdapter.removeFragment(newIndexFragment);
            pagerAdapter.removeFragment(secKillIndexFragment);

            hotIndexFragment = null;
            newIndexFragment = null;
            secKillIndexFragment = null;

            tabLayout.removeAllTabs();
            tabLayout.setOnTabSelectedListener(null);
            viewPager.removeAllViewsInLayout();
        }
    }

    private void restoreSelectedTab() {
        // Defaults to 5 and the company id defaults to the user's own, so a first run opens on tab
        // 0.
        int tabSelected = UserPrefs.getInstance().getInt("home_tab_selected", 5);
        if (tabSelected == 4) {
            tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
        }
        if(tabSelected == 6){
            tabLayout.getTabAt(2).select();
        }
        if (tabSelected == 5) {
            // A stored 0 is treated as no saved company and replaced, in prefs too, by the user's
            // own id.
            int id = UserPrefs.getInstance().getInt("home_tab_company_id_selected", userInfo.company_id);
            if(id == 0){
                UserPrefs.getInstance().putInt("home_tab_company_id_selected", userInfo.company_id);
                id = userInfo.company_id;
            }
            if (id == userInfo.company_id) {
                // TabLayout selects the first tab as it is added, so select() here is only a
                // reselect and never reaches switchTab; switchTab(5) is called directly instead.
                tabLayout.getTabAt(0).select();
                switchTab(5);
            } else {
                // Company i sits at tab i + 3; if the saved id matches no shown company, tab 0
                // stays selected and switchTab is not run.
                for (int i = 0; i < companies.size(); i++) {
                    if (companies.get(i).companyId == id) {
                        tabLayout.getTabAt(i + 3).select();
                    }
                }
            }
        }else if(tabSelected == 7){
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * Each tab carries its iv_spot badge view as its tag, which getTabBadge reads back, so every
     * tab must come from here.
     */
    private TabLayout.Tab createTab(String name) {
        TabLayout.Tab tab = tabLayout.newTab();
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.view_top_index, tabLayout, false);
        TextView nameTv = (TextView) tabView.findViewById(R.id.tv_name);
        nameTv.setText(name);
        tab.setCustomView(tabView);
        tab.setTag(tabView.findViewById(R.id.iv_spot));
        return tab;
    }

    private void updateApplyView() {
        if (applyView == null) {
            // A ViewStub can inflate only once, so the inflated panel is kept and later calls just
            // show it again.
            applyView = applyViewStub.inflate();
            applyView.findViewById(R.id.tv_apply).setOnClickListener(this);
            // Setting a listener makes the whole panel clickable, so clicks on it are taken by the
            // panel itself.
            applyView.setOnClickListener(this);
            applyView.setVisibility(View.VISIBLE);
        } else {
            applyView.setVisibility(View.VISIBLE);
        }

        // Without company info the panel is shown with whatever text it already has.
        if (userInfo == null || userInfo.getCompanyInfo() == null)
            return;

        ((TextView) applyView.findViewById(R.id.tv_company)).setText(userInfo.getCompanyInfo().company_name);

        ((TextView) applyView.findViewById(R.id.tv_tip_3)).setText(String.format(getString(R.string.no_established_tip3), userInfo.getCompanyInfo().company_name));
        ((TextView) applyView.findViewById(R.id.tv_tip_2)).setText(String.format(getString(R.string.no_established_tip2), userInfo.getCompanyInfo().register_user_num));
    }

    private void updateTabSelection(int selectedTabIndex) {
        // Exactly one text tab is highlighted for an index from 0 to 3; any other index clears all
        // four.
        tabNew.setSelected(selectedTabIndex == 0);
        tabHot.setSelected(selectedTabIndex == 1);
        tabSeckill.setSelected(selectedTabIndex == 2);
        tabWish.setSelected(selectedTabIndex == 3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_new:
                // Text tabs 0 to 3 map straight to pages 0 to 3; their highlight follows through
                // onPageSelected.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.tv_hot:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tv_seckill:
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.tv_wish:
                viewPager.setCurrentItem(3, true);
                break;

            case R.id.tv_apply:
                WebViewActivity.start(getContext(), UrlConfig.getContactsUrl());
                break;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Unless tab 0 is active, the wish text tab is hidden and page 2 gets
            // setScrollble(false); every other page gets true.
            if (position == 2 && !companyTabActive) {
                viewPager.setScrollble(false);
            } else {
                viewPager.setScrollble(true);
            }
            updateTabSelection(position);
            Logger.info(tag, "onPageSelected===>" + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger.info("onPageScrollStateChanged===>" + state);

        }
    };

    // tabIndex: 4 = 同楼, 5 = 同公司 or an invited company, 6 = 关注, 7 = 圈子
    private void switchTab(int tabIndex) {
        // Saved first, so the early return below still leaves this choice for restoreSelectedTab.
        UserPrefs.getInstance().putInt("home_tab_selected", tabIndex);

        if (applyView != null && applyView.getVisibility() == View.VISIBLE) {
            ViewUtils.hide(applyView);
        }
        // groupContainer (the circle list) is hidden for every filter and shown only for 7, which
        // skips all the list work below.
        ViewUtils.hide(groupContainer);
        if(tabIndex == 7){
            ViewUtils.show(groupContainer);
        }else {
            // Page 3 belongs to the wish text tab, which is hidden below for any tab but 0, so the
            // pager leaves it first.
            if (tabWish.isSelected()) {
                viewPager.setCurrentItem(0, true);
            }
            int selectedIndex = tabLayout.getSelectedTabPosition();
            if (selectedIndex == 0) {
                companyTabActive = true;
                viewPager.setScrollble(true);
                ViewUtils.show(tabWish);
            } else {
                companyTabActive = false;
                // Mirrors onPageSelected for a pager already sitting on page 2.
                if (viewPager.getCurrentItem() == 2) {
                    viewPager.setScrollble(false);
                }
                ViewUtils.hide(tabWish);
            }
            if (tabIndex == 5) {
                // Own id for tab 0, otherwise companies.get(position - 3): tab 4 with companies
                // [A, B] stores B's id.
                UserPrefs.getInstance().putInt("home_tab_company_id_selected", selectedIndex == 0 ? userInfo.company_id : companies.get(selectedIndex - 3).companyId);
                if (selectedIndex == 0) {
                    if (companyOpen == false) {// own company not open yet: show the apply view
                        updateApplyView();
                        // Returning here skips dispatchTabChange, so the lists keep their previous
                        // filter.
                        return;
                    }
                }
            }
            dispatchTabChange(tabIndex);
            // "关注" (6) hides the text-tab row and sets no-scroll on the pager; every other filter
            // shows the row and clears no-scroll.
            tabIndexView.setVisibility(tabIndex == 6 ? View.GONE : View.VISIBLE);
            viewPager.setNoScroll(tabIndex == 6);
        }
    }

    private void dispatchTabChange(int filterType) {
        // Only these three list fragments get the filter; the wish page is not told.
        hotIndexFragment.refreshList(filterType);
        newIndexFragment.refreshList(filterType);
        secKillIndexFragment.refreshList(filterType);
        View redSpot = getTabBadge(tabLayout.getSelectedTabPosition());
        // A visible badge on the selected tab also makes the current page scroll to the top and
        // reload, after which the badge is hidden.
        if (redSpot.getVisibility() == View.VISIBLE || redSpot.isShown()) {
            BaseFragment item = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            item.scrollToTop();
            item.refresh();
            redSpot.setVisibility(View.GONE);
        }
    }

    private View getTabBadge(int index) {
        return (View) tabLayout.getTabAt(index).getTag();
    }

    public boolean refreshCompanyOpen() {
        // Replaces userInfo with the session's current value even when the result is false.
        this.userInfo = UserSession.getUserInfo();
        return (this.userInfo != null && this.userInfo.getCompanyInfo() != null && 1 == this.userInfo.getCompanyInfo().is_open);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances loadingHelper.register() in setupTabs.
        loadingHelper.unregister();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        ProtocolHandlers.getInstance().wishPublishNotifier.unregister(messageHandler);
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        // Balances the register in onFragmentStartLazy2; tab 1's badge stops updating while
        // stopped.
        GroupMessageManager.getInstance().unregisterHandler(messageHandler);
    }
}
