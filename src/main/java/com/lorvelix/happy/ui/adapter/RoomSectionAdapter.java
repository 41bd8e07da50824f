/*
 * Lays out a sectioned room list in one RecyclerView: an optional newly added room on top, a
 * followed-rooms banner, the followed rooms or an empty tip, a recent-rooms banner, then the
 * recent rooms or an empty tip. All shown rooms share the flat rooms list in that order.
 * followedRooms and recentRooms hold the section sizes that getItemCount, getItemViewType and
 * toDataPosition use to place the header rows. The setters splice their section into rooms and
 * refresh, so rooms must keep the order: new room, followed, recent.
 */
package com.lorvelix.happy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.network.http.data.result.GameListInfo;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.session.GameListManager;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomSectionAdapter extends RecyclerView.Adapter {


    public List<RoomInfo> rooms = new ArrayList<>();
    /**
     * The sizes of these two lists drive every position calculation, and their contents mirror the
     * matching slices of rooms.
     */
    private List<RoomInfo> followedRooms = new ArrayList<>();
    private List<RoomInfo> recentRooms = new ArrayList<>();
    public Context context;

    /**
     * Set once a top room is added; it shifts every later row down by one.
     */
    private boolean hasNewRoom;

    public RoomSectionAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 1 and 2 share the banner layout, 3 and 4 share the empty-tip layout, and any other
        // type is a room row.
        if (viewType == 1 || viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.view_room_banner_item, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 3 || viewType == 4) {
            view = LayoutInflater.from(context).inflate(R.layout.view_room_list_empty, parent, false);
            return new EmptyViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_room_item, parent, false);
            return new RoomItemViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            if (getItemViewType(position) == 1) {
                bannerViewHolder.title.setText("我关注的包间");
                bannerViewHolder.banner.setImageResource(R.drawable.edit_icon_guanzhu);
            }
            if (getItemViewType(position) == 2) {
                bannerViewHolder.title.setText("最近进入的包间");
                bannerViewHolder.banner.setImageResource(R.drawable.edit_icon_zuijin);
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            if (getItemViewType(position) == 3) {
                emptyViewHolder.tipText.setText("你最近还没关注过包间");
            }
            if (getItemViewType(position) == 4) {
                emptyViewHolder.tipText.setText("你还没有最近进入的包间");
            }
        } else {
            // Only room rows read rooms, so header and tip rows never reach this index mapping.
            int pos = toDataPosition(position);
            RoomItemViewHolder viewHolder = (RoomItemViewHolder) holder;
            final RoomInfo roomInfo = rooms.get(pos);
            if (roomInfo.userInfo == null) {
                viewHolder.avatar.setImageDrawable(null);
            } else {
                AvatarLoader.displayAvatar(viewHolder.avatar, roomInfo.userInfo);
            }
            viewHolder.declaration.setText(roomInfo.declaration);
            viewHolder.roomId.setText(roomInfo.room_id + " 房");
            viewHolder.onlineNum.setText(String.valueOf(roomInfo.online_players) + "人");
            GameListInfo gameListInfo = GameListManager.getInstance().findGameById(roomInfo.game_id);
            if (gameListInfo != null) {
                viewHolder.gameName.setText(gameListInfo.name);
            } else {
                viewHolder.gameName.setText("");
            }
            // Set on every bind so a click opens the room bound now, not the one a recycled view
            // held before.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GameRoomActivity.start(context,roomInfo.room_id);
                }
            });
        }
    }

    // Maps an adapter position to an index in rooms by skipping the section header and empty rows.
    private int toDataPosition(int position) {
        int extra;
        // Example with no top room, two followed and three recent rooms: banner at 0, followed at
        // 1-2, banner at 3, recent at 4-6. Position 1 gives extra 1 and index 0. Position 4 is
        // past sectionPos 3, so extra becomes 2 and the index is 2, the first recent room.
        // Position 0 reaches here only as the top room, at rooms index 0.
        if (position > 0) {
            if (followedRooms.size() == 0) {
                extra = 2;
            } else {
                extra = 1;
            }
            int sectionPos = followedRooms.size() + extra;
            // The recent banner sits at (top room ? 1 : 0) + sectionPos, and rows past it skip one
            // more header.
            if (position > (hasNewRoom ? 1 : 0) + sectionPos) {
                extra = extra + 1;
            }
        } else {
            extra = 0;
        }
        return position - extra;
    }


    /**
     * Inserts at index 0 so the new room comes before the followed slice.
     */
    public void addTopRoom(RoomInfo roomInfo) {
        if (roomInfo != null){
            hasNewRoom = true;
            this.rooms.add(0,roomInfo);
            notifyDataSetChanged();
        }
    }

    public void setFollowedRooms(List<RoomInfo> roomInfos) {
        // Removes the previous followed slice, which starts after the top room if there is one,
        // before inserting the new list at the same place.
        int start = hasNewRoom ? 1 : 0;
        rooms.subList(start, start + followedRooms.size()).clear();
        followedRooms.clear();
        followedRooms.addAll(roomInfos);
        rooms.addAll(hasNewRoom ? 1 : 0, roomInfos);
        notifyDataSetChanged();
    }


    public void addRecentRooms(List<RoomInfo> roomInfos) {
        // Recent rooms are the tail of rooms, so the old ones are cut from the end by their count.
        rooms.subList(rooms.size() - recentRooms.size(), rooms.size()).clear();
        recentRooms.clear();
        for (RoomInfo roomsBean : roomInfos){
            // Each entry holds its room in a nested roominfo field, and that inner object is what
            // gets listed.
            recentRooms.add(roomsBean.roominfo);
        }
        rooms.addAll(recentRooms);
        notifyDataSetChanged();
        for (RoomInfo roomInfo : recentRooms){
            Logger.info("roomInfo====="+roomInfo.game_id);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the top room (0 or 1), plus two banners, plus one empty tip per empty
        // section, plus all room rows. For example, no top room, no followed and three recent
        // rooms gives 1 + 2 + 3 = 6.
        int count = 0;
        if (hasNewRoom) {
            count++;
        }
        if (followedRooms.size() == 0) {
            count++;
        }
        count = count + 2;
        if (recentRooms.size() == 0) {
            count++;
        }
        return count + recentRooms.size() + followedRooms.size();
    }

    // 1/2: section banners, 3/4: empty tips for followed/recent rooms, otherwise a room row.
    @Override
    public int getItemViewType(int position) {
        int viewType;
        int pos = hasNewRoom ? 1 : 0;
        if (position == pos) {
            viewType = 1;
        } else if (followedRooms.size() == 0 && position == ++pos) {
            viewType = 3;
        } else {
            pos = pos + followedRooms.size() + 1;
            if (position == pos) {
                viewType = 2;
            } else {
                if (recentRooms.size() == 0 && position == pos + 1) {
                    viewType = 4;
                } else {
                    // Falls back to the base type, which onCreateViewHolder treats as a room row.
                    viewType = super.getItemViewType(position);
                }
            }
        }
        return viewType;
    }

    class RoomItemViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView roomId;
        TextView declaration;
        TextView onlineNum;
        TextView gameName;

        public RoomItemViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            roomId = (TextView) itemView.findViewById(R.id.tv_room_id);
            declaration = (TextView) itemView.findViewById(R.id.tv_room_des);
            onlineNum = (TextView) itemView.findViewById(R.id.tv_room_num);
            gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView tipText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.tv_tip);
        }
    }


    class BannerViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            banner = (ImageView) itemView.findViewById(R.id.iv_banner);
        }
    }

}
