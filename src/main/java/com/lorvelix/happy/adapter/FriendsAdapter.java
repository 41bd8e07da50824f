/*
 * Binds a list of UserInfo rows into a RecyclerView in one of several modes. Mode 0 is a friend
 * list whose rows open a chat and show a room badge; any other mode shows gender, age, distance or
 * location and an add button. The list comes from setFriends and is read by getItemCount and
 * bindFriendHolder, while RecyclerView's create and bind calls delegate to createFriendHolder and
 * bindFriendHolder. Tapping add runs addFriend, which calls UserDataClient, marks the row as a
 * friend on success and rebinds it through notifyItemChanged. The dialog field is shared between
 * the add-button listener and the dialog's confirm button so the latter can dismiss it.
 */
package com.lorvelix.happy.adapter;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.tools.IconManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AddFriendResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.DateUtil;
import com.lorvelix.util.image.AvatarLoader;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
    /**
     * Backing list; null until setFriends is called, in which case getItemCount returns 0. Click
     * handlers capture elements of this list, so addFriend edits these same objects.
     */
    private List<UserInfo> friends;
    private QDActivity activity;
    /**
     * Display mode fixed at construction: 0 is the chat-style list, 1 shows a numeric distance,
     * and any other value shows location text only.
     */
    private int mode;
    /**
     * Last dialog built by the add button, kept in a field so the dialog's own confirm listener
     * can dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        bindFriendHolder(holder, position);
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFriendHolder(parent, viewType);
    }

    public FriendsAdapter(QDActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Only stores the reference and issues no notify call, so the view changes only when the
     * caller triggers a refresh.
     */
    public void setFriends(List<UserInfo> friends) {
        this.friends = friends;
    }

    public FriendViewHolder createFriendHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_friends, parent, false);
        return new FriendViewHolder(view);
    }

    public void bindFriendHolder(final FriendViewHolder holder, final int position) {
        // Skips the bind when the list is unset or the position is past its end.
        if (holder != null && friends != null && position < friends.size()) {
            final UserInfo friend = friends.get(position);
            if (friend != null) {
                AvatarLoader.displayAvatar(holder.avatarView, friend);
                holder.nameView.setText(friend.getName());
                // Level is shown as "Lv." plus the number, e.g. level 12 gives "Lv.12".
                holder.levelView.setText("Lv." + friend.level);
                // An empty or null status hides the view, so a recycled row does not keep a
                // previous user's status text.
                if (!TextUtils.isEmpty(friend.status)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(friend.status);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileActivity.start(activity, null, friend.jid);
                    }
                });
                // A row tap opens a chat only in mode 0; in other modes the listener does nothing.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mode == 0) {
                            ChatActivity.startWithJid(activity, friend.jid);
                        }
                    }
                });
                // VIP 0 hides the badge and 1 to 3 each pick a badge image; any other value
                // matches no case and leaves vipView as it was.
                switch (friend.vip) {
                    case 0:
                        holder.vipView.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.vipView.setVisibility(View.VISIBLE);
                        holder.vipView.setImageResource(R.drawable.edit_icon_vipone);
                        break;
                    case 2:
                        holder.vipView.setVisibility(View.VISIBLE);
                        holder.vipView.setImageResource(R.drawable.edit_icon_viptwo);
                        break;
                    case 3:
                        holder.vipView.setVisibility(View.VISIBLE);
                        holder.vipView.setImageResource(R.drawable.edit_icon_vipthree);
                        break;
                }
                // Mode 0 hides the gender, age, distance and added areas and shows the room badge
                // instead.
                if (mode == 0) {
                    holder.distanceAddArea.setVisibility(View.GONE);
                    holder.genderAgeArea.setVisibility(View.GONE);
                    holder.addedView.setVisibility(View.GONE);

                    holder.roomView.setVisibility(View.VISIBLE);
                    // The last room takes precedence over the own room, and the selected state
                    // marks which one is shown. E.g. last_room_id 0 and own_room_id 305 shows
                    // "305房" unselected. FriendViewHolder.onClick uses the same order.
                    if (friend.last_room_id!=0) {
                        holder.roomView.setSelected(true);
                        holder.roomView.setText(friend.last_room_id + "房");
                    } else if (friend.own_room_id!=0) {
                        holder.roomView.setSelected(false);
                        holder.roomView.setText(friend.own_room_id + "房");
                    }else{
                        holder.roomView.setVisibility(View.GONE);
                    }
                } else {
                    // Every non-zero mode hides the room badge and shows gender and age.
                    holder.roomView.setVisibility(View.GONE);
                    holder.genderAgeArea.setVisibility(View.VISIBLE);

                    // is_friend 1 swaps the add area for the added label; addFriend sets this flag
                    // after a successful request.
                    if (friend.is_friend == 1) {
                        holder.distanceAddArea.setVisibility(View.GONE);
                        holder.addedView.setVisibility(View.VISIBLE);
                    } else {
                        holder.addedView.setVisibility(View.GONE);
                        holder.distanceAddArea.setVisibility(View.VISIBLE);
                    }

                    holder.genderView.setImageResource(UserInfo.isGirl(friend.gender) ? R.drawable.content_icon_women : R.drawable.content_icon_man);
                    // Concatenated with an empty string so the age value is set as text.
                    holder.ageView.setText("" + DateUtil.getAge(friend.birthday));

                    if (mode == 1) {
                        // A negative distance means none is known, so the location text is shown
                        // instead.
                        if (friend.dis < 0) {
                            holder.distanceView.setText(friend.location);
                        } else {
                            String distance;
                            // Above 1000 metres the value is truncated to hundreds and shown in km
                            // with one decimal: dis 2345.6 → 2345 / 100 = 23 → 23.0 / 10 = 2.3 →
                            // "2.3km". Up to 1000 it is whole metres, e.g. 1000 → "1000m".
                            if (friend.dis > 1000) {
                                distance = (((int) friend.dis) / 100 * 1.0f / 10) + "km";
                            } else {
                                distance = ((int) friend.dis) + "m";
                            }
                            holder.distanceView.setText(distance);
                        }
                    } else {
                        // Outside modes 0 and 1 the location is only written when non-empty; an
                        // empty location leaves the text from the previous bind.
                        if (!TextUtils.isEmpty(friend.location)) {
                            holder.distanceView.setText(friend.location);
                        }
                    }
                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // value 0 adds at once; any other value first shows a confirmation
                            // dialog from DialogUtils whose confirm button dismisses it and then
                            // adds.
                            if (friend.value == 0) {
                                addFriend(friend, position);
                            } else {
                                dialog = DialogUtils.generateAddFriendDialog(activity, friend,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                addFriend(friend, position);
                                            }
                                        });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows a progress dialog before posting the request; the callback dismisses it on success or
     * on a reported error.
     */
    private void addFriend(final UserInfo friend, final int position) {
        activity.showProgressDialog("");
        UserDataClient client = new UserDataClient();
        client.addFriend(friend.jid, friend.nickname, new UICallBack<AddFriendResult>() {
            public void onAddFriendResult(AddFriendResult result){
                if (result != null && result.isSuccess()) {
                    activity.dismissProgressDialog();
                    // With no flowers and no spending a plain success toast is shown; otherwise
                    // both counts are built into the message and passed through
                    // IconManager.replaceWithIcons before display.
                    if (result.spend == 0 && result.flowers == 0) {
                        ToastHelper.showSuccessToast(activity, "加好友成功", Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showSuccessToast(activity, IconManager.getInstance(QDApplication.getAppContext()).replaceWithIcons("加好友成功!\n/IC001" + result.flowers + "花费了你/IC002" + result.spend, ToastHelper.getDefaultTextSize()), Toast.LENGTH_SHORT);
                    }
                    // Mutates the shared UserInfo and rebinds just that row, at the position
                    // captured at bind time, so it shows the added label.
                    friend.is_friend = 1;
                    FriendsAdapter.this.notifyItemChanged(position);
                    // After the server accepts the request, a friend request message is also sent
                    // through MessageEngine.
                    MessageEngine.getInstance().sendFriendRequest(friend, null);
                }


            }

            @Override
            protected void onTipError(String error) {
                // Error path dismisses the progress dialog and shows the reported error text as a
                // toast.
                activity.dismissProgressDialog();
                ToastHelper.showErrorToast(activity, error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUICallBack(AddFriendResult result) {
                onAddFriendResult(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return friends == null ? 0 : friends.size();
    }

    /**
     * Looks up the row's subviews once per inflated view; only roomView uses this holder as its
     * click listener, the other listeners are set in bindFriendHolder.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View rootView;
        ImageView avatarView;
        ImageView vipView;
        TextView nameView;
        TextView levelView;
        TextView statusView;

        ImageView genderView;
        TextView ageView;
        TextView roomView;
        TextView distanceView;
        Button addButton;

        View genderAgeArea;
        View distanceAddArea;
        TextView addedView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.roo_view);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            vipView = (ImageView) itemView.findViewById(R.id.iv_vip);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            levelView = (TextView) itemView.findViewById(R.id.tv_level);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
            ageView = (TextView) itemView.findViewById(R.id.tv_age);
            roomView = (TextView) itemView.findViewById(R.id.tv_room);
            distanceView = (TextView) itemView.findViewById(R.id.tv_dist);
            addButton = (Button) itemView.findViewById(R.id.btn_add);
            genderAgeArea = itemView.findViewById(R.id.gender_age_area);
            distanceAddArea = itemView.findViewById(R.id.distance_add_area);
            addedView = (TextView) itemView.findViewById(R.id.tv_added);

            roomView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the row's current adapter position so the room opened belongs to the data now
            // bound; the room choice mirrors bindFriendHolder, last room first, then own room,
            // else nothing.
            int id = v.getId();
            UserInfo user = friends.get(getAdapterPosition());
            switch (id) {
                case R.id.tv_room:
                    if (user.last_room_id != 0) {
                        GameRoomActivity.start(activity, user.last_room_id);
                    }else if(user.own_room_id!=0){
                        GameRoomActivity.start(activity, user.own_room_id);
                    }
                    break;
            }
        }
    }
}
