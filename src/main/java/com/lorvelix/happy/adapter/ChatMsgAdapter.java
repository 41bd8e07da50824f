/*
 * Shows one RecyclerView row per MailBox with its avatar, name, unread count, relative time and a
 * preview of the last message. bindItem reads mail_type to decide whether a tap opens ChatActivity
 * or GroupChatActivity. It also decides whether an avatar tap opens a profile or first loads a
 * Group through GroupCache before starting GroupActivity. The preview depends on msg_type: image
 * and goods types get an icon and a fixed label, and other types show the body text. Rows reuse
 * AuctionMsgAdapter.BaseMsgViewHolder plus three views of their own.
 */
package com.lorvelix.happy.adapter;

import android.content.Intent;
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
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.GroupChatActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.GroupCache;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatMsgAdapter extends RecyclerView.Adapter {

    /**
     * Read directly by getItemCount and bindItem, and setBoxes and getBoxes share this reference
     * without copying it.
     */
    private ArrayList<MailBox> boxes;

    private QDActivity activity;

    private BaseStubLinearLayout.OnItemClickListener listener;

    private ChatAdapter.ItemLongClickListener onItemLongClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because inflateViewHolder is the only source of holders.
        bindItem((ChatMsgViewHolder)holder, i);
    }

    public ChatMsgAdapter(QDActivity activity) {
        this.activity = activity;
        boxes = new ArrayList<>();
    }

    /**
     * Only replaces the reference, so the caller must notify the RecyclerView.
     */
    public void setBoxes(ArrayList<MailBox> boxes) {
        this.boxes = boxes;
    }

    /**
     * Adds the unread badge, the preview icon and the sender prefix to the shared row views.
     */
    public class ChatMsgViewHolder extends AuctionMsgAdapter.BaseMsgViewHolder {

        TextView unreadCountView;

        ImageView msgIconView;

        TextView senderView;

        public ChatMsgViewHolder(View itemView) {
            super(itemView);
            unreadCountView = (TextView) itemView.findViewById(R.id.tv_box_msg_number);
            msgIconView = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
            senderView = (TextView) itemView.findViewById(R.id.tv_msg_sender);
        }
    }

    public ChatMsgViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_msg_chat_box, viewGroup, false);
        return new ChatMsgViewHolder(view);
    }

    public void bindItem(final ChatMsgViewHolder holder, final int position) {
        final MailBox box = boxes.get(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, and the chat screen then opens whether or not a
                // listener is set.
                if (listener != null) {
                    listener.onItemClick(position, box);
                }
                // mail_type 0 opens a chat by jid, and any other value opens GroupChatActivity
                // with the same mail_id.
                if (box.mail_type == 0) {
                    ChatActivity.startWithJid(activity, box.mail_id);
                } else {
                    GroupChatActivity.start(activity, null, box.mail_id);
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(holder, box);
                }
                return false;
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (box.mail_type == 0) {
                    ProfileActivity.start(activity, null, box.mail_id);
                } else {
                    // The dialog stays up until one of the two GroupCache callbacks dismisses it.
                    activity.showProgressDialog("");
                    final Intent intent = new Intent(activity, GroupActivity.class);
                    // For non-zero mail_type, mail_id must be a decimal long, since Long.parseLong
                    // throws NumberFormatException on anything else.
                    GroupCache.getGroup(Long.parseLong(box.mail_id), new GroupCache.Callback2() {
                        @Override
                        public void onGet(Object object) {
                            openGroup((Group) object);
                        }

                        // A helper inside the anonymous callback, not an override. It puts the
                        // Group into the intent under the key "group" before starting the
                        // activity.
                        public void openGroup(Group group) {
                            activity.dismissProgressDialog();
                            intent.putExtra("group", group);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onFail(String errMsg) {
                            activity.dismissProgressDialog();
                            // The errMsg from GroupCache is not shown, and a fixed toast text is
                            // used instead.
                            activity.showToast("获取数据失败");
                        }
                    });
                }
            }
        });
        // The image is loaded only when icon is non-empty and is not the literal "fail"; in any
        // other case the avatar view is left as it is.
        if (!TextUtils.isEmpty(box.icon) && !box.icon.equals("fail")) {
            String avatarUrl = MediaFileEngine.getDownloadUrl(box.icon, "avatar");
            ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView);
        }
        // The badge is hidden for zero or negative counts; for example, unread 3 shows the text
        // "3".
        if (box.unread > 0) {
            holder.unreadCountView.setVisibility(View.VISIBLE);
            holder.unreadCountView.setText("" + box.unread);
        } else {
            holder.unreadCountView.setVisibility(View.GONE);
        }

        holder.senderNameView.setText(box.name);

        holder.timeView.setText(TimeUtil.formatRelativeTime(activity, box._time));

        // These three types hide the sender prefix. Every other type, including
        // MSG_GOODS_CHAT_GROUP and MSG_GROUP_IMAGE, shows from_nick followed by a colon.
        if (box.msg_type == MsgType.MSG_GOODS_CHAT || box.msg_type == MsgType.MSG_P2P_IMAGE || box.msg_type == MsgType.MSG_P2P_TEXT) {
            holder.senderView.setVisibility(View.GONE);
        } else {
            holder.senderView.setVisibility(View.VISIBLE);
            holder.senderView.setText(box.from_nick + ":");
        }

        // Every branch sets msgIconView's visibility, so a recycled row keeps no icon from another
        // type. The two fixed labels replace the body text for image and goods messages.
        switch (box.msg_type) {
            case MsgType.MSG_P2P_IMAGE:
            case MsgType.MSG_GROUP_IMAGE:
                holder.msgIconView.setVisibility(View.VISIBLE);
                holder.msgIconView.setBackgroundResource(R.drawable.chat_icon_picture);
                holder.contentView.setText("照片");
                break;
            case MsgType.MSG_GOODS_CHAT:
            case MsgType.MSG_GOODS_CHAT_GROUP:
                holder.msgIconView.setVisibility(View.VISIBLE);
                holder.msgIconView.setBackgroundResource(R.drawable.chat_icon_commodity);
                holder.contentView.setText("物品");
                break;
            default:
                holder.msgIconView.setVisibility(View.GONE);
                // The body goes through ChatAdapter.setEmojiText instead of a plain setText.
                ChatAdapter.setEmojiText(activity, holder.contentView, box.body);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return boxes.size();
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<MailBox> getBoxes() {
        return boxes;
    }

    public void setOnItemLongClickListener(ChatAdapter.ItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }
}
