package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.MailBox;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.GameRoomActivity;
import com.lorvelix.happy.ui.activity.GroupChatActivity;
import com.lorvelix.happy.ui.view.GroupAvaterView;
import com.lorvelix.network.http.data.result.MomentMsgComment;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.TimeUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Conversation list rows. mail_type 0 is a one-to-one chat and any other value a group chat, all
 * drawn from item_chatbox.
 */
public class ChatBoxAdapter extends RecyclerView.Adapter {

    private QDActivity activity;

    private List<MailBox> boxes;

    private ChatAdapter.ItemLongClickListener onItemLongClickListener;

    public void setOnItemLongClickListener(ChatAdapter.ItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((ChatBoxViewHolder) holder, i);
    }

    /**
     * boxes stays null until setBoxes is called. getItemCount and bindItem both treat null as an
     * empty list.
     */
    public ChatBoxAdapter(QDActivity activity) {

        this.activity = activity;
    }

    /**
     * Keeps the caller's list by reference. The adapter must be notified after it changes.
     */
    public void setBoxes(List<MailBox> boxes) {
        this.boxes = boxes;
    }

    public class ChatBoxViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public ImageView vipView;

        public ImageView avatarFrameView;

        public GroupAvaterView groupAvatarView;

        public TextView unreadCountView;

        public TextView nameView;

        public TextView contentView;

        public TextView timeView;

        public TextView roomView;

        public TextView senderView;

        public View rootView;

        public View topDivider;
        private ImageView msgIconView;

        public ChatBoxViewHolder(View item) {
            super(item);
            rootView = item.findViewById(R.id.item_view);
            topDivider = item.findViewById(R.id.top_divider);
            iconView = (ImageView) item.findViewById(R.id.iv_icon);
            avatarFrameView = (ImageView) item.findViewById(R.id.iv_avatar_frame);
            vipView = (ImageView) item.findViewById(R.id.iv_vip);
            groupAvatarView = (GroupAvaterView) item.findViewById(R.id.iv_avatar_group);
            unreadCountView = (TextView) item.findViewById(R.id.tv_msg_number);
            nameView = (TextView) item.findViewById(R.id.tv_name);
            contentView = (TextView) item.findViewById(R.id.tv_content);
            timeView = (TextView) item.findViewById(R.id.tv_time);
            roomView = (TextView) item.findViewById(R.id.tv_room);
            senderView = (TextView) item.findViewById(R.id.tv_msg_sender);
            msgIconView = (ImageView) item.findViewById(R.id.iv_msg_icon);
        }
    }

    public ChatBoxViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new ChatBoxViewHolder(inflater.inflate(R.layout.item_chatbox, viewGroup, false));
    }

    public void bindItem(final ChatBoxViewHolder holder, int position) {
        // Out-of-range positions return quietly instead of throwing. For example, with 3 boxes,
        // position 3 is ignored.
        if (holder == null || boxes == null || position > boxes.size() - 1) {
            return;
        }
        // Only the first row shows the top divider. The else branch resets recycled holders.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
        final MailBox box = boxes.get(position);
        if (box.unread > 0) {
            holder.unreadCountView.setVisibility(View.VISIBLE);
            holder.unreadCountView.setText("" + box.unread);
        } else {
            holder.unreadCountView.setVisibility(View.GONE);
        }

        holder.timeView.setText(TimeUtil.formatRelativeTime(activity, box._time));

        holder.nameView.setText(box.name);

        // Reset before the type-specific bind, so a holder last used for the other kind of row
        // does not keep its image.
        holder.iconView.setImageResource(R.drawable.avatar_normal);
        if (box.mail_type == 0) {
            bindUserBox(holder, box);
        } else {
            bindGroupBox(holder, box);
        }
        // In this list the message icon is hidden for every type.
        holder.msgIconView.setVisibility(View.GONE);
        switch (box.msg_type) {
            case MsgType.MSG_P2P_IMAGE:
            case MsgType.MSG_GROUP_IMAGE:
                holder.contentView.setText("[照片]");
                // For photos, voice and 100131001 the selected state follows stat == 3. The other
                // types clear it, so recycled rows do not stay selected.
                holder.contentView.setSelected(box.stat == 3);
                break;
            case MsgType.MSG_P2P_AUDIO:
            case MsgType.MSG_GROUP_AUDIO:
                holder.contentView.setText("[语音]");
                holder.contentView.setSelected(box.stat == 3);
                break;
            case MsgType.MSG_PIC_COMMENT:
                String content;
                // For this type the body is JSON read into MomentMsgComment. Any exception shows
                // fixed fallback text instead. That includes the NullPointerException that follows
                // when a null body makes fromJson return null.
                Gson gson = new Gson();
                try {
                    MomentMsgComment comment = gson.fromJson(box.body, MomentMsgComment.class);
                    content = comment.comment;
                } catch (Exception e) {
                    e.printStackTrace();
                    content = "照片评论";
                }
                ChatAdapter.setEmojiText(activity, holder.contentView, content);
                holder.contentView.setSelected(false);
                break;
            case MsgType.MSG_PIC_FLOWER:
                // Fixed text. The body is not used for this type.
                holder.contentView.setText("这张照片真赞，给你送1朵玫瑰");
                holder.contentView.setSelected(false);
                break;
            case MsgType.MSG_GOODS_CHAT:
                ChatAdapter.setEmojiText(activity, holder.contentView, box.body);
                holder.contentView.setSelected(box.stat == 3);
                break;
            default:
                ChatAdapter.setEmojiText(activity, holder.contentView, box.body);
                holder.contentView.setSelected(false);
                break;
        }
    }

    /**
     * Group rows hide the single avatar and its frame, show the member avatars, and prefix the
     * preview with the sender's nickname.
     */
    private void bindGroupBox(final ChatBoxViewHolder holder, final MailBox box) {
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.avatarFrameView.setVisibility(View.INVISIBLE);
        holder.vipView.setVisibility(View.GONE);
        holder.groupAvatarView.setVisibility(View.VISIBLE);
        // mail_id must parse as a long. A non-numeric id throws NumberFormatException and the rest
        // of the bind does not run.
        holder.groupAvatarView.loadGroupAvatars(Long.parseLong(box.mail_id), 0);// 加载头像
        holder.roomView.setVisibility(View.GONE);
        holder.senderView.setVisibility(View.VISIBLE);
        holder.senderView.setText(box.from_nick + ":");
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatActivity.start(activity, null, box.mail_id);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(holder, box);
                }
                return false;
            }
        });
    }

    /**
     * User rows show a single framed avatar, a room badge and a VIP badge, and no sender prefix.
     */
    private void bindUserBox(final ChatBoxViewHolder viewHolder, final MailBox box) {
        viewHolder.iconView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(box.gender) && box.gender.equals("f")) {
            viewHolder.iconView.setImageResource(R.drawable.avatar_default_f);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.avatar_default_m);
        }
        viewHolder.iconView.setImageResource(R.drawable.avatar_default_m);

        viewHolder.groupAvatarView.setVisibility(View.INVISIBLE);
        viewHolder.avatarFrameView.setVisibility(View.VISIBLE);
        String url = MediaFileEngine.getDownloadUrl(box.icon, "avatar");
        ImageLoader.getInstance().displayImage(url, viewHolder.iconView);

        viewHolder.senderView.setVisibility(View.GONE);

        // The current room takes precedence over the own room, and the selected state tells them
        // apart. For example, curr_room 12 with own_room 5 shows 12 as selected.
        if (box.curr_room > 0) {
            viewHolder.roomView.setVisibility(View.VISIBLE);
            viewHolder.roomView.setText(box.curr_room + "房");
            viewHolder.roomView.setSelected(true);
        } else if (box.own_room > 0) {
            viewHolder.roomView.setVisibility(View.VISIBLE);
            viewHolder.roomView.setText(box.own_room + "房");
            viewHolder.roomView.setSelected(false);
        } else {
            viewHolder.roomView.setVisibility(View.GONE);
        }

        // set click listener
        viewHolder.roomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 跳转到游戏房间
                // Same order as the badge: current room first, then own room. With neither set,
                // the tap does nothing.
                if (box.curr_room != 0) {
                    GameRoomActivity.start(activity, box.curr_room);
                } else if (box.own_room != 0) {
                    GameRoomActivity.start(activity, box.own_room);
                }
            }
        });
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.startWithJid(activity, box.mail_id);
            }
        });

        // set vip
        switch (box.vip) {
            // A vip value outside 0 to 3 matches no case and leaves vipView as the recycled holder
            // had it.
            case 0:
                viewHolder.vipView.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.vipView.setVisibility(View.VISIBLE);
                viewHolder.vipView.setImageResource(R.drawable.edit_icon_vipone);
                break;
            case 2:
                viewHolder.vipView.setVisibility(View.VISIBLE);
                viewHolder.vipView.setImageResource(R.drawable.edit_icon_viptwo);
                break;
            case 3:
                viewHolder.vipView.setVisibility(View.VISIBLE);
                viewHolder.vipView.setImageResource(R.drawable.edit_icon_vipthree);
                break;

        }
        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(viewHolder, box);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return boxes == null ? 0 : boxes.size();
    }
}
