/*
 * Shows auction notification messages in a RecyclerView, one row per BaseNotifyMsg from an
 * ArrayList that starts empty and can be swapped with setMessages. Every row is inflated by
 * inflateViewHolder from one layout and filled by bindItem. bindItem sends row taps to a
 * registered listener, avatar taps to ProfileActivity and chat-entry taps to ChatActivity.
 * BaseMsgViewHolder holds the view lookups shared with ChatMsgAdapter's row holder, and
 * AuctionMsgViewHolder adds the goods icon and chat entry.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AuctionMsgAdapter extends RecyclerView.Adapter {
    private QDActivity activity;
    /**
     * Read by getItemCount and bindItem on every call, and stored by plain assignment, so a list
     * passed to setMessages or edited through getMessages is what the adapter shows.
     */
    private ArrayList<BaseNotifyMsg> messages;
    private ChatAdapter.ItemLongClickListener onItemLongClickListener;
    private BaseStubLinearLayout.OnItemClickListener onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is passed on, but inflateViewHolder ignores it, so every row uses
        // the same layout.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates AuctionMsgViewHolder
        // instances.
        bindItem((AuctionMsgViewHolder) holder, i);
    }

    public void setOnItemLongClickListener(ChatAdapter.ItemLongClickListener listener){
        this.onItemLongClickListener = listener;
    }

    public AuctionMsgAdapter(QDActivity activity) {
        this.activity = activity;
        messages = new ArrayList<>();
    }

    /**
     * Replaces the list reference only and does not notify the RecyclerView, so the caller must
     * call a notify method afterwards for the change to appear.
     */
    public void setMessages(ArrayList<BaseNotifyMsg> messages) {
        this.messages = messages;
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits made through it change
     * getItemCount and bindItem directly, though the caller must still notify the adapter.
     */
    public ArrayList<BaseNotifyMsg> getMessages(){
        return this.messages;
    }

    /**
     * Adds the auction views to the shared holder. chatEntryView is looked up with the same id as
     * the base chatLayout, so both fields refer to the same view.
     */
    class AuctionMsgViewHolder extends BaseMsgViewHolder {

        ImageView goodsIconView;

        View chatEntryView;

        public AuctionMsgViewHolder(View itemView) {
            super(itemView);
            goodsIconView = (ImageView) itemView.findViewById(R.id.iv_goods_icon);
            chatEntryView = itemView.findViewById(R.id.layout_chat);
        }
    }

    /**
     * Static and public so that ChatMsgAdapter's holder can extend it. Each view is resolved once
     * in the constructor, so binding does not search the view tree again.
     */
    public static  class BaseMsgViewHolder extends RecyclerView.ViewHolder {

        View itemLayout;

        ImageView avatarView;

        TextView senderNameView;

        TextView contentView;

        TextView timeView;

        View chatLayout;

        public BaseMsgViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            senderNameView = (TextView) itemView.findViewById(R.id.tv_sender_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            chatLayout = itemView.findViewById(R.id.layout_chat);
        }
    }


    public AuctionMsgViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_msg_auction, viewGroup, false);
        return new AuctionMsgViewHolder(view);
    }

    public void bindItem(final AuctionMsgViewHolder holder, final int position) {
        // Rows whose mGoodsMsg is null are cleared, so a recycled holder shows nothing of the
        // row it showed before.
        final BaseNotifyMsg msg = messages.get(position);
        // The long press is bound on every row, so a row without goods can still be removed.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(holder, msg);
                }
                return false;
            }
        });
        // Every step below reads mGoodsMsg, so this check keeps the branch from dereferencing a
        // null goods message.
        if (msg.mGoodsMsg != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        // The position passed here is the one captured when the row was bound.
                        onItemClickListener.onItemClick(position,msg);
                    }
                }
            });

            // Without a friend there is no avatar or nickname, so the pending image load is
            // cancelled and both fields are cleared. Otherwise a recycled row could still show an
            // earlier sender's picture.
            if (msg.mGoodsMsg.friend != null) {
                ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(msg.mGoodsMsg.friend.avatar, "avatar"),holder.avatarView);
                holder.senderNameView.setText(msg.mGoodsMsg.friend.nickname);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                holder.avatarView.setImageDrawable(null);
                holder.senderNameView.setText("");
            }
            ChatAdapter.setEmojiText(this.activity, holder.contentView, msg.mGoodsMsg.content);
            holder.timeView.setText(TimeUtil.formatRelativeTime(this.activity, msg._time));
            // Only the two auction outcome types show the chat entry and every other type hides
            // it, although its click listener is still attached below.
            if(msg.msg_type == MsgType.MSG_AUCTION_SUCCESS || msg.msg_type == MsgType.MSG_AUCTION_GET_BY){
                holder.chatEntryView.setVisibility(View.VISIBLE);
            }else{
                holder.chatEntryView.setVisibility(View.GONE);
            }
            holder.chatEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads shop and friend from the goods message when the tap happens and passes
                    // them on as they are, including a null friend.
                    ChatActivity.startWithGoods(activity,msg.mGoodsMsg.shop,msg.mGoodsMsg.friend);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because this listener is attached even when the
                    // row has no friend.
                    if (msg.mGoodsMsg.friend != null) {
                        ProfileActivity.start(activity, msg.mGoodsMsg.friend, msg.mGoodsMsg.friend.jid);
                    }
                }
            });
        } else {
            holder.itemLayout.setOnClickListener(null);
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageDrawable(null);
            holder.avatarView.setOnClickListener(null);
            holder.senderNameView.setText("");
            holder.contentView.setText("");
            holder.timeView.setText("");
            holder.chatEntryView.setVisibility(View.GONE);
            holder.chatEntryView.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }
}
