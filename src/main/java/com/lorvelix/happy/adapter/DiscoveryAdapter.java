/*
 * Feeds the discovery screen's RecyclerView with one header row, then the hot-room rows, then the
 * top-user rows. Each setter copies its incoming list. On the UI thread it then replaces the
 * adapter's list and calls notifyDataSetChanged, so getItemCount, getItemViewType and getItemAt
 * read the same data the holders bind from. Position 0 goes to a single reused header holder,
 * which draws rank tiles and nearby-user avatars from the ranks and neighbours fields. Room and
 * user holders each bind one element and open the matching screen when their row is tapped.
 */
package com.lorvelix.happy.adapter;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.BroadcastListActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.NearPeopleActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.RoomListActivity;
import com.lorvelix.network.http.data.result.BroadcastInfo;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.RankInfo;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.session.GameListManager;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.circleimage.CircularImageView;
import com.lorvelix.ui.view.circleimage.RoundImageView;
import com.lorvelix.urls.UrlConfig;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页的适配器
 */
public class DiscoveryAdapter extends RecyclerView.Adapter {
    /**
     * Same four slots as roomUrls, with a fixed room-list address for the dev host in the last
     * slot.
     */
    private static final String[] devRoomUrls = {
            UrlConfig.getFlowerRankUrl(),
            UrlConfig.getRichRankUrl(),
            UrlConfig.getActiveRankUrl(),
            "https://dev.rooms.example/web/happy/room/list"
    };
    /**
     * Fallback addresses read by getRankUrl. Slots 0 and 1 back the two rank tiles when the server
     * sent too few ranks, so their order must match those tiles.
     */
    private static final String[] roomUrls = {
            UrlConfig.getFlowerRankUrl(),
            UrlConfig.getRichRankUrl(),
            UrlConfig.getActiveRankUrl(),
            "https://rooms.example/web/happy/room/list"
    };
    /**
     * Created by the first onCreateViewHolder call for view type 1 and returned again on later
     * calls, so the header row keeps one holder.
     */
    private HeaderViewHolder headerHolder;
    private final QDActivity activity;
    /**
     * Rows after the rooms; setTopUsers caps this list at ten entries.
     */
    private ArrayList<UserInfo> topUsers = new ArrayList<>();
    /**
     * Rows 1 to getRoomCount(); setHotRooms caps this list at five entries.
     */
    private ArrayList<RoomInfo> hotRooms = new ArrayList<>();
    /**
     * Handed to the header holder as its bind object at position 0; the header's bind does not
     * read it.
     */
    private ArrayList<BroadcastInfo> broadcasts = new ArrayList<>();
    private boolean hasMoreBroadcasts;
    private Handler handler;
    /**
     * Rank tiles in the header: element 0 fills the shouhua tile and element 1 the fuhao tile, and
     * each element also gives its tile's click URL.
     */
    private ArrayList<RankInfo> ranks = new ArrayList<>();
    /**
     * Nearby users drawn as small avatars in the header; at most five are shown.
     */
    private ArrayList<UserInfo> neighbours = new ArrayList<>();
    /**
     * Both coordinates stay 0.0 until setLocation is called. They are passed on to
     * RoomListActivity when the nearby-rooms entry is tapped.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;

    /**
     * The activity supplies the inflater context, the string resources and runOnUiThread for every
     * setter.
     */
    public DiscoveryAdapter(QDActivity context, Handler handler) {
        this.activity = context;
        this.handler = handler;
        topUsers = new ArrayList<>(10);
        hotRooms = new ArrayList<>(5);
    }

    /**
     * Only stores the coordinates and triggers no refresh, since they are read at click time.
     */
    public void setLocation(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * The argument must be non-null, because it is copied before the posted task runs. Example: 15
     * users keep the first 10, in order.
     */
    public void setTopUsers(List<UserInfo> userInfoList) {
        final List<UserInfo> users = new ArrayList<>(userInfoList);
        // The list is copied on the calling thread and replaced on the UI thread together with the
        // refresh, so a setter may be called from a background thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (topUsers == null) {
                    topUsers = new ArrayList<>(10);
                } else {
                    topUsers.clear();
                }
                // Caps the list at ten entries. add(i, ...) on the freshly cleared list appends in
                // order.
                if (users.size() > 10) {
                    for (int i = 0; i < 10; ++i) {
                        topUsers.add(i, users.get(i));
                    }
                } else {
                    topUsers.addAll(users);
                }
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Same pattern as setTopUsers with a cap of five rooms. The argument must be non-null, because
     * it is copied unconditionally.
     */
    public void setHotRooms(List<RoomInfo> roomList) {
        final List<RoomInfo> rooms = new ArrayList<>(roomList);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hotRooms == null) {
                    hotRooms = new ArrayList<>(5);
                } else {
                    hotRooms.clear();
                }
                // Example: 7 rooms keep indices 0 to 4, and the room rows then span positions 1 to
                // 5.
                if (rooms.size() > 5) {
                    for (int i = 0; i < 5; ++i) {
                        hotRooms.add(i, rooms.get(i));
                    }
                } else {
                    hotRooms.addAll(rooms);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A null list clears the broadcasts instead of failing. The hasMore flag is stored in the same
     * UI-thread step as the list.
     */
    public void setBroadcasts(List<BroadcastInfo> broadcastList, final boolean hasMore) {
        final List<BroadcastInfo> list = broadcastList != null ? new ArrayList<>(broadcastList) : null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (broadcasts == null) {
                    broadcasts = new ArrayList<>();
                } else {
                    broadcasts.clear();
                }
                if (list != null) {
                    broadcasts.addAll(list);
                }
                hasMoreBroadcasts = hasMore;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A null list empties the ranks. The header's bind then takes the default branch and leaves
     * both tiles as they were.
     */
    public void setRanks(List<RankInfo> rankList) {
        final List<RankInfo> list = rankList != null ? new ArrayList<>(rankList) : null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ranks == null) {
                    ranks = new ArrayList<>();
                } else {
                    ranks.clear();
                }
                if (list != null) {
                    ranks.addAll(list);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A null list clears the neighbours, and bind then leaves the avatars already drawn in place.
     * Otherwise the header draws at most the first five on its next bind.
     */
    public void setNeighbours(List<UserInfo> userInfoList) {
        final List<UserInfo> users = userInfoList != null ? new ArrayList<>(userInfoList) : null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (neighbours == null) {
                    neighbours = new ArrayList<>();
                } else {
                    neighbours.clear();
                }
                if (users != null) {
                    neighbours.addAll(users);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * One header row, plus every room row, plus every user row. Example: 3 rooms and 10 users give
     * 14 rows.
     */
    @Override
    public int getItemCount() {
        return getRoomCount() + (topUsers != null ? topUsers.size() : 0) + 1;
    }

    /**
     * View type 1 reuses headerHolder once it exists, type 2 inflates a room row, and any other
     * type inflates a user row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == 1) {
            if (headerHolder == null) {
                headerHolder = new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.headerview_discovery, parent, false));
            }
            holder = headerHolder;
        } else if (viewType == 2) {
            holder = new RoomViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_room_discovery, parent, false));
        } else {
            holder = new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user_discovery, parent, false));
        }
        return holder;
    }

    /**
     * Every holder created above extends BaseViewHolder, which receives the element from getItemAt
     * together with its position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("Discovery", "onBindViewHolder: position = " + position);
        Object object = getItemAt(position);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind(object, position);
        } else {
            Log.e("Discovery", "onBindViewHolder: can not recognize holder type.");
        }
    }


    /**
     * Returns 1 for the header at position 0, 2 for positions 1 through getRoomCount(), and 3 for
     * the rest. Example with 3 rooms: position 3 is a room (2) and position 4 is a user (3).
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : position <= getRoomCount() ? 2 : 3;
    }

    /**
     * Null-tolerant size of hotRooms, used in every mapping from position to row.
     */
    private int getRoomCount() {
        return this.hotRooms != null ? this.hotRooms.size() : 0;
    }

    /**
     * Out-of-range positions give null. Position 0 yields the broadcasts list. Room positions
     * subtract the header, and user positions subtract the header and the rooms: with 3 rooms,
     * position 4 maps to topUsers index 0.
     */
    private Object getItemAt(int position) {
        return position >= 0 && position < getItemCount() ? (position == 0 ? broadcasts : (position <= getRoomCount() ? hotRooms.get(position - 1) : topUsers.get(position - getRoomCount() - 1))) : null;
    }

    /**
     * Looks up a fallback address in roomUrls, so type must be 0 to 3.
     */
    private String getRankUrl(int type) {
        return roomUrls[type];
    }

    /**
     * Shared row base: finds the common child views by id, and any of them is null when a layout
     * lacks that id. It keeps the last bound element in item for the click handlers.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View rootView;
        ImageView avatarView;
        TextView nameText;
        TextView locationText;
        TextView signatureText;
        Object item;

        public BaseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            signatureText = (TextView) itemView.findViewById(R.id.tv_signature);
        }

        public abstract void bind(Object object, int position);

        /**
         * True when a non-null element differs by equals from the one already bound. An equal or
         * null element means the row is left as drawn.
         */
        protected boolean hasChanged(Object object) {
            return object != null && (item == null || !item.equals(object));
        }
    }

    /**
     * Single header row holding the rank tiles, the nearby-user avatars and the entry points to
     * broadcasts, nearby people and nearby rooms.
     */
    private class HeaderViewHolder extends BaseViewHolder {
        View globalNotifyView;
        View mainContentView;
        ImageView genderView;
        TextView levelText;
        TextView ageText;
        View moreView;
        RoundImageView shouhuaBgView;
        RoundImageView fuhaoBgView;
        TextView shouhuaText;
        TextView fuhaoText;
        LinearLayout neighbourContainer;
        View hotRoomsView;
        View neighborRoomsView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            globalNotifyView = itemView.findViewById(R.id.ll_global_notify);
            mainContentView = itemView.findViewById(R.id.rl_main_content);
            genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
            levelText = (TextView) itemView.findViewById(R.id.tv_level);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            moreView = itemView.findViewById(R.id.ll_more);
            shouhuaBgView = (RoundImageView) itemView.findViewById(R.id.iv_shouhua_bg);
            fuhaoBgView = (RoundImageView) itemView.findViewById(R.id.iv_fuhao_bg);
            shouhuaText = (TextView) itemView.findViewById(R.id.tv_shouhua);
            fuhaoText = (TextView) itemView.findViewById(R.id.tv_fuhao);
            neighbourContainer = (LinearLayout) itemView.findViewById(R.id.v_neighbour_container);
            itemView.findViewById(R.id.v_shouhua).setOnClickListener(this);
            itemView.findViewById(R.id.v_fuhao).setOnClickListener(this);
            itemView.findViewById(R.id.v_fujin).setOnClickListener(this);
            hotRoomsView = itemView.findViewById(R.id.v_hot_rooms);
            neighborRoomsView = itemView.findViewById(R.id.v_neighbor_rooms);
            hotRoomsView.setOnClickListener(this);
            neighborRoomsView.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        /**
         * Ignores its argument; everything comes from the adapter's ranks and neighbours fields. A
         * tile whose rank has an empty background is set to GONE and is not made visible again by
         * later binds.
         */
        @Override
        public void bind(Object object, int position) {
            if (ranks != null) {
                // Size 2 fills the second tile, then falls into case 1 for the first tile. Size 1
                // fills the first tile only, and any other size leaves both tiles as they are.
                switch (ranks.size()) {
                    case 2:
                        RankInfo info1 = ranks.get(1);
                        if (info1.background == null || info1.background.length() <= 0) {
                            itemView.findViewById(R.id.v_fuhao).setVisibility(View.GONE);
                        }
                        // Converts 8 dp to pixels with rounding: at density 3.0 this is 24 + 0.5 =
                        // 24.5, truncated to 24.
                        fuhaoBgView.setConnerRadius((int) (activity.getResources().getDisplayMetrics().density * 8.0f + 0.5));
                        if (info1.getBackgroundUri() != null) {
                            ImageLoader.getInstance().displayImage(info1.getBackgroundUri(), fuhaoBgView);
                        }
                        fuhaoText.setText(info1.rank_name);
                        // falls through: the first rank is shown as well
                    case 1:
                        RankInfo info = ranks.get(0);
                        if (info.background == null || info.background.length() <= 0) {
                            itemView.findViewById(R.id.v_shouhua).setVisibility(View.GONE);
                        }
                        shouhuaBgView.setConnerRadius((int) (activity.getResources().getDisplayMetrics().density * 8.0f + 0.5));
                        if (info.getBackgroundUri() != null) {
                            ImageLoader.getInstance().displayImage(info.getBackgroundUri(), shouhuaBgView);
                        }
                        shouhuaText.setText(info.rank_name);
                        break;
                    default:
                        break;
                }
            } else {
                // With a null list both rank tiles are hidden.
                itemView.findViewById(R.id.v_fuhao).setVisibility(View.GONE);
                itemView.findViewById(R.id.v_shouhua).setVisibility(View.GONE);
            }
            showNeighbours();
        }

        /**
         * Rebuilds the avatar strip only when there is at least one neighbour. An empty list
         * leaves the previous avatars in place.
         */
        private void showNeighbours() {
            if (neighbours != null && neighbours.size() > 0) {
                // Sets 20 dp avatars with 2 dp side margins; at density 2.0 that is 40 px and 4
                // px. All avatars share one LayoutParams instance.
                int size = (int) (activity.getResources().getDisplayMetrics().density * 20.0f + 0.5);
                int margin = (int) (activity.getResources().getDisplayMetrics().density * 2.0f + 0.5);
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                ((LinearLayout.LayoutParams) params).setMargins(margin, 0, margin, 0);
                // Removes earlier avatars so that repeated binds don't stack duplicates.
                neighbourContainer.removeAllViews();
                // Example: 8 neighbours draw avatars for indices 0 to 4.
                for (int i = 0; i < neighbours.size() && i < 5; ++i) {
                    UserInfo info = neighbours.get(i);
                    CircularImageView avatarView = new CircularImageView(activity);
                    avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    avatarView.setLayoutParams(params);
                    AvatarLoader.displayAvatar(avatarView, info);
                    neighbourContainer.addView(avatarView);
                }
            }
        }

        /**
         * Routes by view id; ids without a case here do nothing.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_more:
                    activity.startActivity(new Intent(activity.getApplicationContext(), BroadcastListActivity.class));
                    break;
                case R.id.v_shouhua:
                    // Uses the server's URL for the first rank, or falls back to roomUrls[0] when
                    // the list is empty.
                    String url = ranks.size() > 0 ? ranks.get(0).rank_url : getRankUrl(0);
                    Log.d("Discovery", "run: shouhua url = " + url);
                    WebViewActivity.start(activity.getApplicationContext(), url);
                    break;
                case R.id.v_fuhao:
                    // Uses the server's URL only when there are at least two ranks; otherwise it
                    // falls back to roomUrls[1].
                    String url2 = ranks.size() > 1 ? ranks.get(1).rank_url : getRankUrl(1);
                    Log.d("Discovery", "run: fuhao url = " + url2);
                    WebViewActivity.start(activity.getApplicationContext(), url2);
                    break;
                case R.id.v_fujin:
                    NearPeopleActivity.start(activity, 1);
                    break;
                case R.id.v_neighbor_rooms:
                    // Passes the coordinates last given to setLocation, or 0.0 and 0.0 if there
                    // were none.
                    RoomListActivity.start(activity, latitude, longitude, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row for one hot room: avatar, room number, population, declaration, location and game name.
     */
    private class RoomViewHolder extends BaseViewHolder {
        TextView gameNameText;
        TextView populationText;

        public RoomViewHolder(View itemView) {
            super(itemView);
            gameNameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            populationText = (TextView) itemView.findViewById(R.id.tv_population);
        }

        @Override
        public void bind(Object object, int position) {
            if (object != null && object instanceof RoomInfo) {
                // Skips the redraw when an equal room is bound again, and item keeps the earlier
                // element.
                if (!hasChanged(object)) {
                    Log.d("Discovery", "initView: should not refresh user item: " + position);
                } else {
                    item = object;
                    RoomInfo roomInfo = (RoomInfo) item;
                    // Type 0 rooms show the placeholder avatar. Other types use the owner's avatar
                    // when the owner is present.
                    if (roomInfo.type == 0) {
                        avatarView.setImageResource(R.drawable.icon_head_temporary_110);
                    } else if (roomInfo.userInfo != null) {
                        AvatarLoader.displayAvatar(avatarView, roomInfo.userInfo);
                    } else {
                        avatarView.setImageResource(R.drawable.icon_head_temporary_110);
                    }
                    nameText.setText(activity.getString(R.string.str_room, roomInfo.room_id));
                    populationText.setText(activity.getString(R.string.str_people, roomInfo.getPopulation()));
                    if (roomInfo.declaration != null && roomInfo.declaration.length() > 0) {
                        signatureText.setVisibility(View.VISIBLE);
                        signatureText.setText(roomInfo.declaration);
                    } else {
                        signatureText.setVisibility(View.GONE);
                    }
                    // The owner's location takes precedence over the room's own location, and the
                    // view is hidden when neither exists.
                    if (roomInfo.userInfo != null) {
                        locationText.setVisibility(View.VISIBLE);
                        locationText.setText(roomInfo.userInfo.location);
                    } else if (roomInfo.location != null) {
                        locationText.setVisibility(View.VISIBLE);
                        locationText.setText(roomInfo.location);
                    } else {
                        locationText.setVisibility(View.GONE);
                    }
                    // Reset first so that a recycled row never keeps the previous room's game
                    // name.
                    gameNameText.setText("");
                    if (roomInfo.game_id != null && roomInfo.game_id.length() > 0) {
                        GameListInfo gameInfo = GameListManager.getInstance().findGameById(roomInfo.game_id);
                        // An unknown game id leaves the game name empty.
                        if (gameInfo != null) {
                            gameNameText.setText(gameInfo.name);
                        }
                    }
                    // The listener is attached only after a full bind, so a tap opens the room
                    // stored in item.
                    rootView.setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root_view:
                    // item is the room set by the last bind that redrew the row.
                    RoomInfo roomInfo = (RoomInfo) item;
                    GameRoomActivity.start(activity, roomInfo.room_id);
                    break;
                default:
            }
        }
    }

    /**
     * Row for one top user; unlike the room row, it redraws on every bind without calling
     * hasChanged.
     */
    private class UserViewHolder extends BaseViewHolder {
        View headerView;
        ImageView crownView;
        ImageView genderView;
        TextView levelText;
        TextView flowerText;

        public UserViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.tv_header);
            crownView = (ImageView) itemView.findViewById(R.id.iv_avatar_crown);
            genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
            levelText = (TextView) itemView.findViewById(R.id.tv_level);
            flowerText = (TextView) itemView.findViewById(R.id.tv_flower_number);
        }

        @Override
        public void bind(Object object, int position) {
            if (object != null && object instanceof UserInfo) {
                // only the first user item shows the section header
                if (position - getRoomCount() == 1) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }
                UserInfo userInfo = (UserInfo) object;
                AvatarLoader.displayAvatar(avatarView, userInfo);
                userInfo.displayVipFrame(crownView);
                nameText.setText(userInfo.getName());
                flowerText.setText(activity.getString(R.string.str_receive_flower, userInfo.flowers_num));
                levelText.setText(activity.getString(R.string.str_level, userInfo.level));
                signatureText.setText(userInfo.status);
                // Picks the women icon when UserInfo.isGirl returns true for the gender, and the
                // man icon otherwise.
                genderView.setImageResource(UserInfo.isGirl(userInfo.gender) ? R.drawable.content_icon_women : R.drawable.content_icon_man);
                rootView.setOnClickListener(this);
                // Stored after the views are filled, so onClick opens the profile of the user
                // shown.
                item = object;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root_view:
                    // Opens the profile with the bound user and its jid.
                    ProfileActivity.start(activity, ((UserInfo) item), ((UserInfo) item).jid);
                    break;
                default:
            }
        }
    }
}
