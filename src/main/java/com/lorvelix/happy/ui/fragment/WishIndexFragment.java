/*
 * Shows wishes from WishApi in the inherited recyclerView, one page at a time. refresh and
 * setupContent start again from page 1 with an empty wishList, and loadMore asks for the next
 * page. Each successful reply advances page and passes the adapter either the whole accumulated
 * list or only the new items, together with the loadMore flag. itemDecoration spaces the items
 * according to the adapter's view type.
 */
package com.lorvelix.happy.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.adapter.WishIndexAdapter;
import com.lorvelix.network.http.data.WishApi;
import com.lorvelix.network.http.data.result.WishInfo;
import com.lorvelix.network.http.data.result.WishResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WishIndexFragment extends BaseFragment {
    private WishIndexAdapter adapter;
    private List<WishInfo> wishList = new ArrayList<>();
    private int spacing;
    /**
     * Set to 1 for a fresh load and incremented only after a successful reply, so a failed page is
     * requested again next time.
     */
    private int page;

    public static WishIndexFragment newInstance() {
        WishIndexFragment fragment = new WishIndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        // Only reloads once the inherited loaded flag is set.
        if (loaded)
            loadWishes(false);
    }

    private void loadWishes(final boolean loadMore) {
        if (!loadMore) {
            page = 1;
            wishList.clear();
            //向后台请求心愿墙时候休息 是否是用户认证的信息。
            if (adapter != null)
                adapter.setShowHeader(UserSession.getUserInfo().company_valid == 0);
        }
        // userInfo, refreshLayout and recyclerView come from BaseFragment, and userInfo.company_id
        // selects whose wishes are fetched.
        new WishApi().getWishes(userInfo.company_id, page, new UICallBack<WishResult>() {
            @Override
            public void onUICallBack(final WishResult wishResult) {
                // Stops the refresh indicator even when the request fails.
                refreshLayout.finishRefresh();
                if (wishResult != null && wishResult.isSuccess() && wishResult.list != null) {
                    wishList.addAll(wishResult.list);
                    // A fresh load hands over the whole list, and a load-more hands over only the
                    // new page. For example, after a first page of 10 and a second page of 5,
                    // wishList holds 15 items while the adapter receives the 5 with true.
                    adapter.setWishes(loadMore ? wishResult.list : wishList, loadMore);
                    page++;

                }
            }
        });
    }

    @Override
    public void setupContent() {
        // spacing has to be computed before the decoration first asks for offsets.
        spacing = DisplayUtils.dpToPx(getContext(), 15f);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.color_f8f7f6));
        adapter = new WishIndexAdapter(getContext());
        recyclerView.setAdapter(adapter);
        loadWishes(false);
    }

    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (adapter.getItemViewType(position) == 3) {
                // view type 3 gets no spacing
            } else if (adapter.getItemViewType(position) == 4) {
                outRect.bottom = spacing;
            } else {
                // Only position 0 gets a top margin, so the gap between consecutive items comes
                // from the bottom margins alone.
                if (position == 0) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        }
    };

    @Override
    public void loadMore() {
        loadWishes(true);
    }
}
