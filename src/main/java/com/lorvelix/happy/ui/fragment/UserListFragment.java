/*
 * Shows a paged list of users fetched through UserDataClient, twenty per request, and opens a
 * profile when a row is tapped. The type argument, read in setArguments, decides which request
 * requestUsers sends and which empty-state text appears. A page is loaded when the view is created
 * and when scrolling stops at the very last row. The list reloads from the first page through
 * resetList when a registered handler message arrives or an action listener is set. start,
 * userList, loading and loadSeq are shared by loadUsers and resetList, and loadSeq tags each
 * request so that replies to superseded requests are dropped.
 */
package com.lorvelix.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.verify.ActionHost;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.RelationUsersResult;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.fragment.ScrollableFragment;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;

public class UserListFragment extends ScrollableFragment implements ActionHost {
    private ListView listView;
    private ViewStub emptyViewStub;
    /**
     * Stays -1 until setArguments runs. With -1, requestUsers sends nothing and the callback never
     * fires, so loading stays true and no further loads start.
     */
    private byte type = -1;
    private UserListAdapter adapter;
    /**
     * Offset of the next page. It grows by result.count after each successful page and is set back
     * to 0 by resetList.
     */
    private int start;
    private UserDataClient requestApi = new UserDataClient();
    private ArrayList<UserInfo> userList;
    private boolean loading;
    /**
     * Generation counter. Each callback compares it with the value captured when its request was
     * sent, so incrementing it in resetList discards replies to older requests.
     */
    private int loadSeq;
    private ActionHost.Action listener;
    /**
     * Set when a data change arrives while the fragment is not resumed; onResumeLazy2 consumes it.
     */
    private boolean pendingRefresh;
    /**
     * Registered with two sources in onCreateViewLazy2. Message 4149 refreshes only a type 0 list,
     * and message 801 refreshes only a type 1 list, and only when it carries a followed-by
     * notification.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 4149 && type == 0) {
                onDataChanged();
            } else if(msg.what == 801) {
                // msg.obj is cast without a type check, so senders of 801 must put a BaseNotifyMsg
                // or null there.
                BaseNotifyMsg bnm = (BaseNotifyMsg) msg.obj;
                if(bnm != null && bnm.msg_type == MsgType.MSG_NOTIFY_FOLLOWED_BY && type == 1) {
                    onDataChanged();
                }
            }
        }
    };

    @Override
    protected void onCreateViewLazy2(Bundle savedInstanceState) {
        super.onCreateViewLazy2(savedInstanceState);
        setContentView(R.layout.layout_user_list);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new UserListAdapter();
        emptyViewStub = (ViewStub) findViewById(R.id.empty_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter has no header rows, so the ListView position indexes userList
                // directly.
                UserInfo userInfo = adapter.getUserInfo(position);
                ProfileActivity.start(UserListFragment.this.getContext(), userInfo, userInfo.jid);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling stops, the last item is visible
                // and the last child's getBottom equals the list's own getBottom.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        View lastChildView = view.getChildAt(view.getChildCount() - 1);
                        if (lastChildView != null) {
                            Logger.verbose("testScroll", view.getBottom() + "::::" + lastChildView.getBottom());
                            if (lastChildView.getBottom() == view.getBottom()) {
                                loadUsers();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first page is requested here. Both handler registrations below are undone in
        // onDestroyViewLazy, which ties them to the view's lifetime.
        loadUsers();
        ProtocolHandlers.getInstance().followListHandler.addHandler(handler);
        GoodsMsgEngine.getInstance().registerHandler(handler);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        GoodsMsgEngine.getInstance().unregisterHandler(handler);
        ProtocolHandlers.getInstance().followListHandler.removeHandler(handler);
    }

    private void loadUsers() {
        // Only one request runs at a time, so a call made while one is in flight does nothing.
        if (!loading) {
            loading = true;
            final int seq = loadSeq;
            requestUsers(new UICallBack<RelationUsersResult>() {
                @Override
                public void onUICallBack(RelationUsersResult result) {
                    // A stale reply returns without touching loading, because resetList has
                    // already cleared it for the newer request.
                    if (seq != loadSeq) return;
                    if (result != null && result.isSuccess()) {
                        // The first page takes over the result.infos list itself, and later pages
                        // are appended to it.
                        if (userList == null) {
                            userList = result.infos;
                        } else {
                            userList.addAll(result.infos);
                        }
                        // start advances by the count the server reports, not by the size of
                        // infos. For example, start 0 with count 20 makes the next request ask
                        // from offset 20.
                        start += result.count;
                        adapter.notifyDataSetChanged();
                    }
                    // The listener is called after every reply that is not stale, whether it
                    // succeeded or failed.
                    if (listener != null) listener.onAction();
                    loading = false;
                    // A ViewStub can be inflated only once. The getEmptyView check makes sure
                    // later empty replies reuse the view that is already attached.
                    if ((userList == null || userList.size() == 0) && listView.getEmptyView() == null) {
                        View emptyView = emptyViewStub.inflate();
                        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
                        if (type == 0) {
                            tvEmpty.setText("还没有关注任何人");
                        } else {
                            tvEmpty.setText("还没有粉丝");
                        }
                        listView.setEmptyView(emptyView);
                    }
                }
            });
        }
    }

    @Override
    protected void onResumeLazy2() {
        super.onResumeLazy2();
        if (pendingRefresh) {
            resetList();
        }
    }

    /**
     * loading is cleared and loadSeq bumped before loadUsers runs. This lets the new request start
     * even if an older one is still in flight, and the older reply is ignored because of the seq
     * check.
     */
    private void resetList() {
        pendingRefresh = false;
        start = 0;
        userList = null;
        // adapter is null before the view exists, and setActionListener can call this method at
        // any time.
        if (adapter != null) adapter.notifyDataSetChanged();
        loading = false;
        loadSeq++;
        loadUsers();
    }

    private void onDataChanged() {
        // Returns without doing anything while the content view has not been created.
        if (getContentView() == null) {
            return;
        }
        // A resumed fragment reloads at once. Otherwise the reload is deferred until
        // onResumeLazy2.
        if (isResumed()) {
            resetList();
        } else {
            pendingRefresh = true;
        }
    }

    // type 1 requests the own relation list, type 0 the one of the current user's jid
    private void requestUsers(NetCallback<RelationUsersResult, String> callback) {
        if (type == 1) {
            requestApi.getRelationUsers(false, start, 20, callback);
        } else if (type == 0) {
            requestApi.fetchRelationUsers(UserSession.getCurrentUser().jid, false, start, 20, callback);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must not be null. Bundle.getByte returns 0 when "type" is absent, which selects the
        // type 0 request.
        type = args.getByte("type");
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    public void setActionListener(Action listener) {
        this.listener = listener;
        // Setting a listener also restarts loading from the first page.
        resetList();
    }

    private class UserListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUserInfo(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which lets the ListView show its empty view.
            return userList == null ? 0 : userList.size();
        }

        public UserInfo getUserInfo(int position) {
            return userList == null ? null : userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // The view holder keeps the findViewById lookups to the first inflation of each row
            // and reuses them for recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
                holder = new ItemViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
                holder.buildingView = (TextView) convertView.findViewById(R.id.tv_building);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            UserInfo userInfo = getUserInfo(position);

            // nickname is preferred, and name is used when nickname is null or empty.
            holder.nameView.setText(TextUtils.isEmpty(userInfo.nickname) ? userInfo.name : userInfo.nickname);
            if (UserInfo.isGirl(userInfo.gender)) {
                // Gender is shown only through the name view's selected state.
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }

            if (userInfo.getCompanyInfo() != null) {
                holder.companyView.setVisibility(View.VISIBLE);
                holder.companyView.setText(userInfo.getCompanyInfo().company_name);
                holder.companyView.setSelected(userInfo.company_valid == 1);
            } else {
                holder.companyView.setVisibility(View.GONE);
            }

            if (userInfo.getBuildInfo() != null) {
                holder.buildingView.setVisibility(View.VISIBLE);
                holder.buildingView.setSelected(userInfo.build_valid == 1);
                holder.buildingView.setText(userInfo.getBuildInfo().build_name);
            } else {
                holder.buildingView.setVisibility(View.GONE);
            }

            // The old image is cleared first so that a recycled row does not keep the previous
            // user's avatar.
            holder.avatarView.setImageDrawable(null);
            AvatarLoader.load(holder.avatarView, userInfo);
            return convertView;
        }

    }

    private class ItemViewHolder {
        TextView nameView;
        TextView companyView;
        TextView buildingView;
        ImageView avatarView;
    }

    /**
     * jid is stored in the arguments, but setArguments reads only "type".
     */
    public static UserListFragment newInstance(byte type, String jid) {
        Bundle args = new Bundle();
        args.putByte("type", type);
        args.putString("jid", jid);
        UserListFragment fragment = new UserListFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
