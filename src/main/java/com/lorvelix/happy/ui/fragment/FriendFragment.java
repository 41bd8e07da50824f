/*
 * Shows the current user's friends in pages of 100, fetched from UserDataClient into the friends
 * list that backs FriendsAdapter. More pages are requested when the list is scrolled to its last
 * row. A hidden search field, revealed by the left title button, filters the friends already
 * loaded by name and shows either the matches or a no-result tip; clearing the field empties the
 * list and reloads from the first page. Every lazy start also clears the list, hides the search
 * field and reloads. Each request takes a new id, and a response whose id is no longer current is
 * ignored, so only the latest request changes the list, offset and loading flag.
 */
package com.lorvelix.happy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.common.prefs.AnimationUtil;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.FriendsAdapter;
import com.lorvelix.happy.ui.activity.NearPeopleActivity;
import com.lorvelix.happy.ui.activity.SearchUserActivity;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends LazyFragment implements View.OnClickListener {

    @AndroidView(R.id.iv_left)
    private ImageView searchButton;
    @AndroidView(R.id.tv_title)
    private TextView titleView;
    @AndroidView(R.id.iv_right)
    private ImageView addButton;
    @AndroidView(R.id.main_content)
    private View contentView;
    @AndroidView(R.id.et_search)
    private EditText searchEdit;
    @AndroidView(R.id.recyclerview_friends)
    private RecyclerView friendsRecycler;
    @AndroidView(R.id.no_friends_layout)
    private View emptyView;

    @AndroidView(R.id.btn_near)
    private TextView nearButton;

    @AndroidView(R.id.search_no_tip)
    private TextView searchNoTip;

    private FriendsAdapter friendsAdapter;
    /**
     * friends holds every page loaded so far, and searchResults holds the filtered subset the
     * adapter shows during a search.
     */
    private List<UserInfo> friends = new ArrayList<>();
    private List<UserInfo> searchResults = new ArrayList<>();
    /**
     * offset is where the next page starts, hasMore records whether the last page was full, and
     * requestId identifies the latest request.
     */
    private int offset;
    private boolean hasMore;
    private boolean loading;
    private int requestId;

    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_friends, null, false);
        setContentView(view);

        // Top padding equal to the status bar height keeps the content below the status bar.
        getContentView().setPadding(0, ((QDActivity) getActivity()).getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        // This must run before initViews, which dereferences the autowired views.
        AndroidAutowire.autowireFragment(this, FriendFragment.class, view, getActivity());

        initViews();
    }

    private void initViews() {
        searchButton.setImageResource(R.drawable.tab_button_search_selector);
        searchButton.setOnClickListener(this);
        titleView.setText(R.string.friend);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.tab_button_addfriend_selector);
        addButton.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and an Enter key. The event argument
                // can be null, hence the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        searchResults.clear();
                        for (UserInfo user : friends) {
                            // A case-sensitive substring match against loaded friends only, so
                            // friends on pages not yet fetched are not found.
                            if (user.getName().contains(searchEdit.getText().toString())) {
                                searchResults.add(user);
                            }
                        }
                        if (searchResults.size() > 0) {
                            contentView.setVisibility(View.VISIBLE);
                            searchNoTip.setVisibility(View.GONE);
                        } else {
                            searchNoTip.setVisibility(View.VISIBLE);
                            searchNoTip.setText(getString(R.string.no_search_tip, searchEdit.getText().toString()));
                            contentView.setVisibility(View.GONE);
                        }
                        // From here the adapter shows searchResults rather than friends, until the
                        // field is cleared.
                        friendsAdapter.setFriends(searchResults);
                        friendsAdapter.notifyDataSetChanged();
                    } else {
                        ((QDActivity)getActivity()).showToast("请输入昵称");
                    }
                    // Returning true consumes the action, including the empty-text case where only
                    // a toast is shown.
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied field triggers work; partial edits do nothing until a search is
                // submitted.
                if (s.length() == 0) {
                    searchNoTip.setVisibility(View.GONE);
                    // 这里刷新首页
                    offset = 0;
                    // Resets to the first page: offset goes back to 0, the list is emptied and the
                    // adapter is pointed back at friends before the reload.
                    friends.clear();
                    friendsAdapter.setFriends(friends);
                    friendsAdapter.notifyDataSetChanged();
                    // loadFriends takes a new request id, so a page still in flight is discarded
                    // when it returns and cannot be appended to the emptied list.
                    loadFriends();
                }
            }
        });

        friendsAdapter = new FriendsAdapter((QDActivity) getActivity(), 0);
        friendsAdapter.setFriends(friends);
        friendsRecycler.setAdapter(friendsAdapter);

        layoutManager = new LinearLayoutManager(getActivity());
        friendsRecycler.setLayoutManager(layoutManager);
        friendsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 向下滚动
                if (dy > 0) {
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    // 最后可见项为末项时加载下一页
                    if (lastItem >= friendsAdapter.getItemCount() - 1 && hasMore && !loading) {
                        // With 100 friends loaded, reaching index 99 after a full page, while
                        // nothing is loading, fetches from offset 100. The hasMore and loading
                        // checks stop repeated calls while the list sits at its end.
                        loadFriends();
                    }
                }
            }
        });
        nearButton.setOnClickListener(this);
    }

    @Override
    protected void onFragmentStartLazy2() {
        super.onFragmentStartLazy2();
        // Each start begins from the first page. The removal is announced before the reload so the
        // adapter's count matches the emptied list.
        offset = 0;
        if (friends.size() > 0) {
            int size = friends.size();
            friends.clear();
            friendsAdapter.notifyItemRangeRemoved(0, size);
        }
        // The search field is hidden again on every start; the left title button reveals it.
        searchEdit.setVisibility(View.GONE);
        loadFriends();
    }

    private void loadFriends() {
        // The callbacks of the latest request clear this flag on the UI thread.
        loading = true;
        // Pre-increment gives the first request id 1. The callbacks compare their captured id with
        // requestId when they run, so an older response is ignored.
        final int id = ++requestId;
        // 每次加载100个好友
        new UserDataClient().fetchRelationUsers(UserSession.getCurrentUser().jid, false, offset, 100, new NetCallback() {

            @Override
            public void onFailed(Object obj) {
                String errMsg = (String) obj;
                handleError(errMsg);
            }

            @Override
            public void onSuccess(Object obj) {
                RelationUsersResult result = (RelationUsersResult) obj;
                handleFriendsResult(result);
            }

            public void handleFriendsResult(RelationUsersResult result) {
                FriendFragment.this.runOnActivityThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id != requestId) {
                            return;
                        }
                        // A null result shows a toast, yet loading is still cleared below.
                        if (result != null) {
                            // Missing infos is treated as an empty page, which sets hasMore to
                            // false and leaves offset unchanged.
                            if (result.infos == null) {
                                result.infos = new ArrayList<>();
                            }
                            friends.addAll(result.infos);
                            UserInfoCache.getInstance().cacheUserInfos(result.infos);
                            // 如果返回的好友少于100，则表示没有更多
                            if (result.infos.size() == 100) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            // offset follows the number of friends held; after pages of 100 and 37
                            // it becomes 137.
                            offset = friends.size();
                            friendsAdapter.setFriends(friends);
                            // emptyView appears only when nothing at all has been loaded, not when
                            // just the last page is empty.
                            if (friends.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                contentView.setVisibility(View.GONE);
                            } else {
                                contentView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                friendsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ((QDActivity) getActivity()).showToast("获取好友失败");
                        }
                        loading = false;
                    }
                });
            }

            public void handleError(final String errMsg) {
                FriendFragment.this.runOnActivityThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id != requestId) {
                            return;
                        }
                        ((QDActivity) getActivity()).showToast(!TextUtils.isEmpty(errMsg)?errMsg:"获取好友失败");
                        loading = false;
                    }
                });
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // The field slides in over 500 ms, and focus and the soft keyboard are requested
                // after the same 500 ms, matching the animation length.
                AnimationUtil.showFromTop(searchEdit, 500, View.VISIBLE);
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEdit.requestFocus();
                        SoftInputUtil.showSoftInput3(searchEdit);
                    }
                }, 500);
                break;
            case R.id.iv_right:
                startActivity(new Intent(getActivity(), SearchUserActivity.class));
                break;
            case R.id.btn_near:
                NearPeopleActivity.start(getActivity(), 1);
                break;
        }
    }
}
