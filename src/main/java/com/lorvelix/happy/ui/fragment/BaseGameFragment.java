/*
 * Base for a game screen: a ClipViewPager header, a fade view and a ListView, all inside a
 * ScrollerLayout. Building the view makes the status bar transparent with white mode and pads the
 * list by the status bar height. Upward pulls are allowed only once the list has come to rest at
 * its bottom. Pull distance moves the fade view relative to a 180dp cover height, and pull states
 * 3 and 4 reset the scroller. Subclasses fill in content through initViews, using getListView and
 * getViewPager.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorvelix.happy.R;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.view.ClipViewPager;
import com.lorvelix.ui.view.ScrollerLayout;
import com.lorvelix.util.DisplayUtils;

public abstract class BaseGameFragment extends LazyFragment {
    private ScrollerLayout scroller;
    private ListView listView;

    private View fadeView;
    private ClipViewPager viewPager;
    private int coverHeight;
    private boolean bottomReached;
    private QDActivity activity;

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        activity = (QDActivity)getActivity();
        activity.getTintManager().setStatusBarTintResource(R.color.transparent);
        activity.setStatusBarWhiteMode();

        setContentView(R.layout.fragment_game);
        scroller = (ScrollerLayout) findViewById(R.id.view_scroller);
        fadeView = findViewById(R.id.view_fade);
        viewPager = (ClipViewPager) findViewById(R.id.view_pager);
        listView = (ListView) findViewById(R.id.view_list);
        // 180dp converted to pixels. moveFade sets the fade view's offset to this value plus the
        // pull distance, so if coverHeight is 540 px, a distance of -60 puts the view at 480.
        coverHeight = DisplayUtils.dp2px(getContext(), 180.0F);
        // Top padding equal to the status bar height keeps the first row from sitting under the
        // transparent status bar.
        getListView().setPadding(0, activity.getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        scroller.setScrollStateProvider(new ScrollerLayout.ScrollStateProvider() {
            @Override
            public boolean canPullUp() {
                // bottomReached is updated by scrollListener, so pulling up only works after the
                // list stops at its end.
                return bottomReached;
            }

            @Override
            public boolean canPullDown() {
                return false;
            }
        });
        scroller.setOnPullListener(new ScrollerLayout.OnPullListener() {
            @Override
            public void onPullUp(float distance) {
                moveFade((int) distance);
            }

            @Override
            public void onPullDown(float distance) {
                moveFade((int) distance);
            }

            @Override
            public void onPullStateChange(byte newState) {
                onPullStateChanged(newState);
            }
        });
        listView.setOnScrollListener(scrollListener);

        // Called last, so subclasses see every view field already set.
        initViews();
    }



    private void moveFade(int distance) {
        fadeView.setTranslationY(coverHeight + distance);
    }

    /**
     * Subclasses may override this. States 3 and 4 clear the scroller's state, and other states
     * are ignored.
     */
    protected void onPullStateChanged(byte newState) {
        switch (newState) {
            case 3:
            case 4:
                scroller.clearState();
                break;
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Keeps the height and top of each row seen as the first visible one, indexed by position.
        private SparseArray itemSizes = new SparseArray(0);
        int firstVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reset on every state change. It becomes true only when scrolling stops with the last
            // position visible and its row's bottom within the list height.
            bottomReached = false;
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                // The child index is last visible minus first visible, because children are
                // numbered from the first visible row.
                View lastItem = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
                if (lastItem != null && lastItem.getBottom() <= listView.getHeight()) {
                    bottomReached = true;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisible = firstVisibleItem;
            View item = view.getChildAt(0);
            if (item != null) {
                ItemMetrics metrics = (ItemMetrics) itemSizes.get(firstVisibleItem);
                if (metrics == null) {
                    metrics = new ItemMetrics();
                }
                metrics.height = item.getHeight();
                metrics.top = item.getTop();

                // SparseArray.append falls back to put for a key that already exists, so a row's
                // entry is updated rather than duplicated.
                itemSizes.append(firstVisibleItem, metrics);
                computeScrollY();
            }
        }

        // Estimates the scroll offset as the summed heights of rows above the first visible one,
        // minus that row's top. With rows 0 and 1 recorded at 100 px each and row 2 first at top
        // -30, the result is 230. Rows never recorded count as 0.
        int computeScrollY() {
            int height = 0;
            for (int i = 0; i < firstVisible; i++) {
                ItemMetrics metrics = (ItemMetrics) itemSizes.get(i);
                if (metrics != null) {
                    height += metrics.height;
                }
            }
            ItemMetrics metrics = (ItemMetrics) itemSizes.get(firstVisible);
            if (metrics == null) {
                metrics = new ItemMetrics();
            }
            return height - metrics.top;
        }

        class ItemMetrics {
            int height = 0;
            int top = 0;
        }
    };

    public abstract void initViews();

    public ListView getListView() {
        return listView;
    }

    public ClipViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // White status bar mode is set again on each start and each stop.
        activity.setStatusBarWhiteMode();
    }

    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        activity.setStatusBarWhiteMode();
    }
}
