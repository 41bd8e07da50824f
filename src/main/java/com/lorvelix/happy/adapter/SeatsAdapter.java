/*
 * Renders game-room seats from GameSeatPosition entries and forwards seat taps to a ValueCallback.
 * bindSeatHolder picks a layout by seat.state: -1 and 0 are empty seats, 1 and 2 are occupied, and
 * any other state leaves the row as previously bound. Occupied seats show avatar, VIP crown or
 * plain frame, and name with a gender background, plus either the owner marker, when the seat's
 * jid equals ownerId, or the ready marker for state 2. ownerId is set separately through
 * setOwnerId and read on each bind.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.callback.ValueCallback;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.result.GameSeatPosition;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.image.AvatarLoader;

import java.util.List;

public class SeatsAdapter extends RecyclerView.Adapter<SeatsAdapter.SeatViewHolder>{
    private List<GameSeatPosition> seats;
    private QDActivity activity;
    /**
     * Receives the tapped seat and its adapter position; when null, taps do nothing.
     */
    private ValueCallback<GameSeatPosition> clickListener;
    /**
     * Jid of the room owner; null or empty means no seat gets the owner marker.
     */
    private String ownerId;

    @Override
    public void onBindViewHolder(SeatViewHolder holder, int position) {
        bindSeatHolder(holder, position);
    }

    @Override
    public SeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSeatHolder(parent, viewType);
    }

    /**
     * Stores the id only; rows show the change the next time they are bound.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public SeatsAdapter(QDActivity activity, List<GameSeatPosition> seats, ValueCallback<GameSeatPosition> clickListener) {
        this.activity = activity;
        this.seats = seats;
        this.clickListener = clickListener;
    }

    public SeatViewHolder createSeatHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.item_room_seat, parent, false);
        return new SeatViewHolder(convertView);
    }

    public void bindSeatHolder(SeatViewHolder holder, int position) {
        if (holder != null && seats != null && position <= seats.size() - 1) {
            GameSeatPosition seat = seats.get(position);
            // States -1 and 0 share the empty layout and 1 and 2 share the occupied one; each
            // branch checks the state again to pick the lock icon or the ready marker.
            switch (seat.state) {
                case -1:
                case 0:
                    bindEmptySeat(holder, seat);
                    break;
                case 1:
                case 2:
                    bindOccupiedSeat(holder, seat);
                    break;
            }
        }
    }

    private void bindOccupiedSeat(SeatViewHolder holder, GameSeatPosition seat) {
        holder.avatarView.setVisibility(View.VISIBLE);
        // The default avatar is set first so a recycled row does not show the previous occupant
        // while the new image loads or when userInfo is null.
        holder.avatarView.setImageResource(R.drawable.avatar_normal);
        holder.lockView.setVisibility(View.GONE);
        if (seat.userInfo != null) {
            AvatarLoader.displayAvatar(holder.avatarView, seat.userInfo);
            // VIP 1 to 3 show a crown and make the frame INVISIBLE so it keeps its space; VIP 0
            // shows the frame without a crown; other values change neither.
            switch (seat.userInfo.vip){
                case 0:
                    holder.crownView.setVisibility(View.GONE);
                    holder.avatarFrameView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.crownView.setVisibility(View.VISIBLE);
                    holder.avatarFrameView.setVisibility(View.INVISIBLE);
                    holder.crownView.setImageResource(R.drawable.edit_icon_vipone);
                    break;
                case 2:
                    holder.crownView.setVisibility(View.VISIBLE);
                    holder.avatarFrameView.setVisibility(View.INVISIBLE);
                    holder.crownView.setImageResource(R.drawable.edit_icon_viptwo);
                    break;
                case 3:
                    holder.crownView.setVisibility(View.VISIBLE);
                    holder.avatarFrameView.setVisibility(View.INVISIBLE);
                    holder.crownView.setImageResource(R.drawable.edit_icon_vipthree);
                    break;
            }
            // 房主显示房主标识，其他人准备后显示已准备标识
            if(!TextUtils.isEmpty(ownerId) && ownerId.equals(seat.userInfo.jid)){
                holder.readyView.setImageResource(R.drawable.room_owner);
                holder.readyView.setVisibility(View.VISIBLE);
            }else{
                holder.readyView.setImageResource(R.drawable.room_prepare_ed);
                // For non-owners the ready marker appears only in state 2; state 1 hides it.
                holder.readyView.setVisibility(seat.state == 2 ? View.VISIBLE : View.GONE);
            }
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(seat.userInfo.getName());
            holder.nameView.setBackgroundResource(UserInfo.isGirl(seat.userInfo.gender) ? R.drawable.room_girl_bg : R.drawable.room_boy_bg);
        } else {
            // Occupied seat without user data: default avatar, no crown or markers, and the name
            // INVISIBLE rather than GONE so the row keeps its layout.
            holder.crownView.setVisibility(View.GONE);
            holder.avatarFrameView.setVisibility(View.VISIBLE);
            holder.readyView.setVisibility(View.GONE);
            holder.nameView.setText("");
            holder.nameView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindEmptySeat(SeatViewHolder holder, GameSeatPosition seat) {
        holder.avatarView.setVisibility(View.GONE);
        holder.avatarFrameView.setVisibility(View.VISIBLE);
        holder.crownView.setVisibility(View.GONE);
        holder.readyView.setVisibility(View.GONE);
        holder.nameView.setVisibility(View.INVISIBLE);
        holder.lockView.setVisibility(View.VISIBLE);
        // State -1 shows the lock icon; state 0 shows the empty-seat icon.
        holder.lockView.setImageResource(seat.state == -1 ? R.drawable.room_seat_lock : R.drawable.room_seat_empty);
    }

    @Override
    public int getItemCount() {
        return seats == null ? 0 : seats.size();
    }

    public class SeatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        ImageView crownView;
        ImageView readyView;
        ImageView lockView;
        ImageView avatarFrameView;
        TextView nameView;

        public SeatViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            crownView = (ImageView) itemView.findViewById(R.id.iv_crown);
            readyView = (ImageView) itemView.findViewById(R.id.iv_readied);
            lockView = (ImageView) itemView.findViewById(R.id.iv_lock_or_empty);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarFrameView = (ImageView) itemView.findViewById(R.id.iv_avatar_frame);
            // Only the avatar area takes taps, not the whole row.
            View view = itemView.findViewById(R.id.avatar_layout);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The adapter position is read at tap time, so the seat passed matches what the
                // row currently shows.
                GameSeatPosition seat = seats.get(getAdapterPosition());
                clickListener.onValue(seat, getAdapterPosition());
            }
        }
    }
}
