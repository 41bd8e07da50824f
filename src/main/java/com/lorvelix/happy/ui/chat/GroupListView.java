/*
 * Shows the user's groups as a three-column grid with a trailing tile for creating a team, loading
 * the list through GroupRequest and reloading it on pull-to-refresh and on protocol messages.
 * createView inflates the layout once, works out the grid gaps, wires the views and starts the
 * first load. register and unregister attach and detach the shared handler from the protocol
 * notifiers and GroupMessageManager, so each register call should be matched by an unregister. The
 * load callback replaces the groups field and switches between the grid and the empty view, and
 * the adapter reads that field for its count, tiles and unread markers.
 */
package com.lorvelix.happy.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.TeamCreationActivity;
import com.lorvelix.happy.ui.model.GroupMessageManager;
import com.lorvelix.network.http.data.GroupRequest;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupListResult;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.ui.refresh.QDPullToRefreshLayout;
import com.lorvelix.ui.refresh.RefreshListener;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.ScrollUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupListView {
    private Context context;
    private View rootView;
    private List<Group> groups;
    private GroupAdapter adapter;
    public GridView gridView;
    public QDPullToRefreshLayout refreshLayout;
    private View emptyView;
    private int spacing;
    private ArrayList<Integer> fixedTypeIds = new ArrayList<>();

    {
        fixedTypeIds.add(MsgType.MSG_GROUP_TEXT);
        fixedTypeIds.add(MsgType.MSG_GROUP_IMAGE);
        fixedTypeIds.add(MsgType.MSG_GROUP_URL);
        fixedTypeIds.add(MsgType.MSG_GOODS_CHAT_GROUP);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this view. Codes 4197 and 4198 trigger a full reload of the list, while 4200 only
     * redraws the tiles so the unread markers refresh without a request; the adapter check skips
     * that redraw if no adapter exists yet.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 4197 || msg.what == 4198) {
                loadGroups();
            } else if (msg.what == 4200 && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public GroupListView(Context context) {
        this.context = context;
    }

    public View createView(ViewGroup parent) {
        // Inflation happens only on the first call; later calls return the same root, so the grid
        // wiring and the first load each run once.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_group_list, parent, false);
            WindowManager windowManger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Example for the gap below: on a 1080 px wide display at density 3, 105 dp is 315 px,
            // three columns take 945 px, 1080 - 945 = 135, and 135 / 4 = 33 px after integer
            // division.
            Display display = windowManger.getDefaultDisplay();
            // three 105dp columns; the remaining width is split into four equal gaps (including side margins)
            spacing = (display.getWidth() - DisplayUtils.dipToPx(context, 105.0F) * 3) / (3 + 1);
            // initViews must follow the spacing calculation because it applies spacing to the grid
            // gaps and margins, and loadGroups must follow initViews because its callback uses
            // refreshLayout, adapter and emptyView.
            initViews(rootView);
            loadGroups();
        }
        return rootView;
    }

    /**
     * Adds the same handler to three sources; unregister removes it from the same three.
     */
    public void register() {
        ProtocolHandlers.getInstance().groupAddHandler.addHandler(handler);
        ProtocolHandlers.getInstance().groupListNotifier.addHandler(handler);
        GroupMessageManager.getInstance().registerHandler(handler);
    }

    public void unregister() {
        ProtocolHandlers.getInstance().groupAddHandler.removeHandler(handler);
        ProtocolHandlers.getInstance().groupListNotifier.removeHandler(handler);
        GroupMessageManager.getInstance().unregisterHandler(handler);
    }

    private void initViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        refreshLayout = (QDPullToRefreshLayout) rootView.findViewById(R.id.view_refresh);
        emptyView = rootView.findViewById(R.id.empty_view);
        rootView.findViewById(R.id.btn_create).setOnClickListener(createClickListener);
        View headView = rootView.findViewById(R.id.head_view);
        refreshLayout.setHeaderView(headView);
        refreshLayout.setViewEnableHandler(new QDPullToRefreshLayout.ViewEnableHandler() {
            @Override
            public boolean canPull(View view) {
                // Pull-to-refresh is allowed only while the grid is at its top, so a downward drag
                // inside a scrolled grid scrolls it instead of refreshing.
                return ScrollUtil.isScrolledToTop(gridView);
            }
        });
        // Both gaps use the same value, and the side margins set after the adapter supply the two
        // outer gaps of the four in the width calculation.
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups();
            }
        });
        // The adapter is attached before any result arrives; with groups still null it reports one
        // position, the create tile.
        adapter = new GroupAdapter();
        gridView.setAdapter(adapter);
        ((ViewGroup.MarginLayoutParams) gridView.getLayoutParams()).setMargins(spacing, 0, spacing, 0);
    }

    /**
     * Fetches the list asynchronously; the result arrives through UICallBack and replaces the
     * whole groups list rather than merging into it.
     */
    private void loadGroups() {
        new GroupRequest().getGroupList(new UICallBack() {
            @Override
            public void onUICallBack(Object response) {
                handleResult((GroupListResult) response);
            }

            public void handleResult(GroupListResult result) {
                // Ends the refresh indicator on every outcome, whether the load came from a pull,
                // from createView or from a handler message.
                refreshLayout.finishRefresh();
                // A null, failed, list-less or empty result all lead to the empty view; groups
                // becomes null, so the adapter falls back to the create tile alone.
                if (result == null || !result.isSuccess() || result.list == null || result.list.size() <= 0) {
                    groups = null;
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                } else {
                    groups = result.list;
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_create) {
                openTeamCreation();
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The last position belongs to the create tile, so with three groups position 3 opens
            // team creation and positions 0 to 2 open the matching group.
            int p = gridView.getPositionForView(v);
            if (p == adapter.getCount() - 1) {
                openTeamCreation();
            } else {
                Group group = groups.get(p);
                adapter.notifyDataSetChanged();
                GroupActivity.start(context, group);
            }
        }
    };

    /**
     * Requires the context passed to the constructor to be an Activity, because it is cast here.
     */
    private void openTeamCreation() {
        TeamCreationActivity.start((Activity) context);
    }

    private class GroupItemViewHolder extends GroupBaseViewHolder {
        private ImageView avatarView;
        private ImageView redTipView;
        private TextView nameView;

        /**
         * The click listener is attached once at inflation; the position is looked up from the
         * grid at click time, so a recycled tile still opens the group it now shows.
         */
        public GroupItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false));
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            redTipView = (ImageView) itemView.findViewById(R.id.red_tip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    private class AddItemViewHolder extends GroupBaseViewHolder {
        public AddItemViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_add, parent, false));
            // Fixed at 105 x 143 dp, so the create tile matches the 105 dp column width used in
            // the spacing calculation.
            itemView.getLayoutParams().width = DisplayUtils.dipToPx(parent.getContext(), 105.0F);
            itemView.getLayoutParams().height = DisplayUtils.dipToPx(parent.getContext(), 143.0F);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTeamCreation();
                }
            });
        }
    }

    /**
     * Holds only the inflated item view; getView stores the holder in the view's tag to find it
     * again when the view is reused.
     */
    private class GroupBaseViewHolder extends RecyclerView.ViewHolder {

        public GroupBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra position for the create tile, also when groups is null.
            return groups == null ? 1 : groups.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, group tiles and the create tile, so a recycled view is only handed back
            // for a position of the same type and the holder cast in bindItem matches.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupBaseViewHolder vHolder = null;
            if (convertView == null) {
                if (getItemViewType(position) == 1) {
                    vHolder = new AddItemViewHolder(parent);
                } else {
                    vHolder = new GroupItemViewHolder(parent);
                }
                vHolder.itemView.setTag(vHolder);
            } else {
                vHolder = (GroupBaseViewHolder) convertView.getTag();
            }
            bindItem(vHolder, position);
            return vHolder.itemView;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the last position as the create tile; every other position is type 0, a
            // group.
            return position == getCount() - 1 ? 1 : 0;
        }

        public void bindItem(GroupBaseViewHolder holder, int position) {
            // The create tile has no per-position data, so only type 0 positions are bound.
            if (getItemViewType(position) == 0) {
                GroupItemViewHolder vHolder = (GroupItemViewHolder) holder;
                Group group = groups.get(position);
                vHolder.nameView.setText(group.name);
                // Clearing the image first keeps a recycled tile from showing the previous group's
                // avatar while the new one loads.
                vHolder.avatarView.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(group.cover, "avatar"),
                        vHolder.avatarView);
                // The red marker shows while GroupMessageManager holds an entry for this group id;
                // handler code 4200 redraws the tiles so the marker follows changes.
                if (GroupMessageManager.getInstance().containsGroup(group.groupId)) {
                    vHolder.redTipView.setVisibility(View.VISIBLE);
                } else {
                    vHolder.redTipView.setVisibility(View.GONE);
                }
            }
        }
    }

}
