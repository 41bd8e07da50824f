/*
 * Lists friends who can be invited into a room, showing each one's avatar, a vip badge, the name,
 * and either an invite button or an invited label. The adapter keeps the caller's list rather than
 * a copy. Pressing invite marks that UserInfo as invited in place, so the caller's list sees the
 * change. The invite goes out as a broadcast carrying the user and the room id set through
 * setRoomId.
 */
package com.lorvelix.happy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.ui.view.QdProgressDialog;
import com.lorvelix.util.image.AvatarLoader;

import java.util.List;

public class InviteFriendsAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller, not copied. It may be null, in which case the adapter reports no
     * items.
     */
    private List<UserInfo> users;
    private Activity activity;
    /**
     * Stays 0 until setRoomId is called, and whatever it holds at click time is what the invite
     * broadcast carries.
     */
    private long roomId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFriendViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFriend((FriendViewHolder) holder, position);
    }

    public InviteFriendsAdapter(List<UserInfo> users, Activity activity){
        this.users = users;
        this.activity = activity;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public FriendViewHolder createFriendViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new FriendViewHolder(inflater.inflate(R.layout.item_invoke_friends, parent, false));
    }

    public void bindFriend(FriendViewHolder holder, int position) {
        // Skips binding when the list is null or the position is past its end, such as position 5
        // in a list of 5.
        if (users != null && users.size() - 1 >= position) {
            if (holder != null) {
                UserInfo user = users.get(position);
                AvatarLoader.displayAvatar(holder.avatarView, user);
                // vip 0 hides the frame; 1, 2 and 3 show it with the matching badge drawable.
                switch (user.vip) {
                    case 0:
                        holder.avatarFrameView.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.avatarFrameView.setVisibility(View.VISIBLE);
                        holder.avatarFrameView.setImageResource(R.drawable.edit_icon_vipone);
                        break;
                    case 2:
                        holder.avatarFrameView.setVisibility(View.VISIBLE);
                        holder.avatarFrameView.setImageResource(R.drawable.edit_icon_viptwo);
                        break;
                    case 3:
                        holder.avatarFrameView.setVisibility(View.VISIBLE);
                        holder.avatarFrameView.setImageResource(R.drawable.edit_icon_vipthree);
                        break;
                }
                holder.nameView.setText(user.getName());
                // ifInvoked decides which one is shown: either the button or the invited label,
                // never both.
                holder.invokeButton.setVisibility(user.ifInvoked ? View.GONE : View.VISIBLE);
                holder.invokedView.setVisibility(user.ifInvoked ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        ImageView avatarFrameView;
        TextView nameView;
        TextView invokedView;
        Button invokeButton;

        public FriendViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            avatarFrameView = (ImageView) itemView.findViewById(R.id.iv_avatar_frame);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            invokedView = (TextView) itemView.findViewById(R.id.tv_invoked);
            invokeButton = (Button) itemView.findViewById(R.id.btn_invoke);
            invokeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Shows a loading dialog before the broadcast is sent.
            QdProgressDialog.createLoadingDialog(activity, "");
            // Reads the holder's adapter position at click time rather than a position captured at
            // bind time.
            UserInfo user = users.get(getAdapterPosition());
            Intent intent = new Intent("invoke_friend_msg");
            intent.putExtra("user_info", user);
            intent.putExtra("room_id", roomId);
            activity.sendBroadcast(intent);
            // Marking the user invited and notifying that row makes the rebind swap the button for
            // the invited label.
            user.ifInvoked = true;
            notifyItemChanged(getAdapterPosition());
        }
    }
}
