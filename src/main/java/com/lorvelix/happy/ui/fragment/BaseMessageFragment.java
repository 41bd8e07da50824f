/*
 * Base for message list fragments: it builds a RecyclerView with an empty-state tip, has
 * subclasses set up data and an adapter, and pages through a ListPresenter. While the fragment is
 * started, its handler is registered with two message sources and passes every message to
 * onMessage. Each start also reloads the first page. Scrolling down near the end asks the
 * presenter for the next page.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.presenter.ListPresenter;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;

public abstract class BaseMessageFragment<T> extends LazyFragment {

    protected RecyclerView recyclerView;
    protected View emptyView;
    protected TextView emptyTipText;
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    protected ListPresenter pager;


    protected boolean loadingMore;
    /**
     * Created with no Looper argument, so handleMessage runs on the Looper of the thread that
     * constructs the fragment.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessage(msg);
        }
    };

    protected abstract void onMessage(Message msg);

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_base_message, null, false);
        setContentView(v);

        recyclerView = (RecyclerView) v.findViewById(R.id.msg_recyclerview);
        emptyView = v.findViewById(R.id.empty_tip);
        emptyTipText = (TextView) v.findViewById(R.id.tv_empty_tip);
        // initData runs before createAdapter, and createAdapter must set adapter, since it is
        // attached right after. pager must be set by the time the fragment starts or scrolls.
        initData();
        createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging. With 20 items, a last visible position
                // of 17, 18 or 19 starts a load.
                if (dy > 0) {
                    LinearLayoutManager manager = (LinearLayoutManager) BaseMessageFragment.this.recyclerView.getLayoutManager();
                    int lastVisiblePosition =
                            manager.findLastVisibleItemPosition();

                    // 滚动到倒数第三项时加载下一页
                    if (lastVisiblePosition >= adapter.getItemCount() - 3) {
                        if (pager.hasMore() && !loadingMore) {
                            // Set before loading so that further scroll events do not start a
                            // second load; nothing in this class clears it.
                            loadingMore = true;
                            showProgressDialog("");
                            pager.loadMore();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // Registration here is paired with removal in onFragmentStopLazy2, so messages reach
        // onMessage only while the fragment is started. loadFirst on every start reloads the list.
        ProtocolHandlers.getInstance().messageHandler.addHandler(handler);
        GoodsMsgEngine.getInstance().addHandler(handler);
        pager.loadFirst();
    }


    @Override
    protected void onFragmentStopLazy2() {
        super.onFragmentStopLazy2();
        ProtocolHandlers.getInstance().messageHandler.removeHandler(handler);
        GoodsMsgEngine.getInstance().removeHandler(handler);
    }

    protected abstract void createAdapter();

    protected abstract void initData();

    protected void updateEmptyTip(String desc) {
        // Call after the adapter's data changes. desc is formatted into the cur_empty string shown
        // when the list has no items.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyTipText.setText(getString(R.string.cur_empty, desc));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public abstract void loadRange(int position, int number);

    public abstract void showItems(ArrayList<T> items);

    public abstract void onEmpty();

}
