/*
 * Hosts a two-page ViewPager, a picture-selection page and a wish-publishing page, under two tabs
 * with a sliding underline. Tab clicks only move the pager. The page listener moves the underline
 * as the pager scrolls and marks the matching tab selected when a page is selected, so the tab
 * state follows the pager rather than the click.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.PublishWishFragment;
import com.lorvelix.happy.ui.fragment.SelectPicturesFragment;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;

public class PublishMainActivity extends QDActivity{

    private ViewPager viewPager;
    private View wareTab, wishTab;
    private View tabLine;
    private FragmentAdapter adapter;
    /**
     * Half the default display width, which is one tab's share.
     */
    private int tabWidth;
    /**
     * Minus half a tab width; every underline translation is measured from this base.
     */
    private int tabOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(0xffffffff);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_publish_main);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        wareTab = findViewById(R.id.tab_ware);
        wishTab = findViewById(R.id.tab_wish);
        tabLine = findViewById(R.id.tab_line);

        adapter = new FragmentAdapter(getSupportFragmentManager());

        SelectPicturesFragment fragment = new SelectPicturesFragment();
        Bundle bundle = new Bundle();
        // This flag goes on the activity's own intent, not into the fragment's arguments.
        getIntent().putExtra("to_goods", true);
        // Lazy loading is turned off for the first page.
        bundle.putBoolean("intent_boolean_lazyLoad", false);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment);

        adapter.addFragment(new PublishWishFragment());
        viewPager.setAdapter(adapter);

        wishTab.setOnClickListener(tabClickListener);
        wareTab.setOnClickListener(tabClickListener);

        tabWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
        tabOffset = -tabWidth/2;
        wareTab.setSelected(true);

        // The underline starts at page 0's translation, matching the page set just below.
        tabLine.setTranslationX(tabOffset);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_ware :
                    // Clicking the tab that is already selected does nothing; otherwise the pager
                    // scrolls smoothly, and onPageSelected updates both tabs.
                    if (!v.isSelected()) {
                        viewPager.setCurrentItem(0, true);
                    }
                    break;
                case R.id.tab_wish :
                    if (!v.isSelected()) {
                        viewPager.setCurrentItem(1, true);
                    }
                    break;
                default :
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // On a 1080 px wide display, tabWidth is 540 and tabOffset is -270: halfway to page 1
            // (position 0, offset 0.5) gives 0.5*540-270 = 0, and fully on page 1 gives 540-270 =
            // 270.
            tabLine.setTranslationX((position + positionOffset) * tabWidth + tabOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 selects the wish tab, since the adapter holds two pages.
            if (position == 0) {
                wareTab.setSelected(true);
                wishTab.setSelected(false);
            } else {
                wareTab.setSelected(false);
                wishTab.setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // no-op
        }
    };
}
