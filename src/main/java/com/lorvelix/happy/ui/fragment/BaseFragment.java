/*
 * Base for list screens built from a pull-to-refresh layout around a RecyclerView. Building the
 * view wires a pull at the top to refresh() and stopping at the last item after a downward scroll
 * to loadMore(). It then reads the current user info and calls setupContent. loaded becomes true
 * once setup has finished and false when the view is destroyed, so subclasses can tell whether the
 * view is in place.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.fragment.LazyFragment;
import com.lorvelix.ui.refresh.QDPullToRefreshLayout;
import com.lorvelix.ui.refresh.RefreshListener;
import com.lorvelix.util.ScrollUtil;

public abstract class BaseFragment extends LazyFragment {
    String tag = BaseFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public UserInfo userInfo;
    public QDPullToRefreshLayout refreshLayout;

    protected boolean loaded;

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_base_index, null, false);
        setContentView(contentView);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.view_base_recycle);
        refreshLayout = (QDPullToRefreshLayout) contentView.findViewById(R.id.view_refresh);
        View headView = contentView.findViewById(R.id.head_view);
        refreshLayout.setHeaderView(headView);
        refreshLayout.setViewEnableHandler(new QDPullToRefreshLayout.ViewEnableHandler() {
            @Override
            public boolean canPull(View v) {
                // A pull only starts when the RecyclerView is already scrolled to its top.
                return ScrollUtil.isScrolledToTop(recyclerView);
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the direction of the most recent scroll step. A positive dy means the
                // content moved toward its end.
                if (dy > 0)
                    scrolledDown = true;
                else
                    scrolledDown = false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = llm.findLastCompletelyVisibleItemPosition();
                // loadMore runs only when scrolling stops, the last item is fully visible and the
                // last step went down. With 10 items, position 9 fully visible and scrolledDown
                // true, it loads. A final small upward move at the end sets scrolledDown to false
                // and nothing loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position == llm.getItemCount() - 1 && scrolledDown) {
                    loadMore();
                }
            }
        });
        // Read before setupContent, so subclasses can use userInfo while they set up.
        userInfo = UserSession.getUserInfo();
        setupContent();
        loaded = true;
    }


    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        loaded = false;
    }

    public void scrollToTop() {
        // Does nothing if the fragment is detached or its view was never built. The scroll is
        // posted, so it runs after work already queued on the UI thread.
        if (isAdded() && recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            });
        }
    }

    public abstract void refresh();

    public abstract void setupContent();

    private boolean scrolledDown;

    public abstract void loadMore();
}
