/*
 * Shows notification messages in a RecyclerView as two kinds of row: company invitations from a
 * user (view type 2), which have agree and ignore buttons, and all other notices (view type 1).
 * getItemViewType picks the kind from msg_type, createHolder inflates the matching layout, and
 * bindHolder sends each row to bindInvited, bindWish, or the general path that shares bindSender.
 * Every bind sets fresh click listeners on the recycled holder. Answering an invitation goes
 * through respondInvite, which calls the server and then, on the UI thread, writes the new
 * process_state into the shared list, the row and the database.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.happy.ui.activity.WishDetailActivity;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.network.http.data.result.InviteCompany;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息通知Adapter
 *
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotifyViewHolder> {
    /**
     * Used to inflate rows, start other screens, show and dismiss the progress dialog and post
     * work to the UI thread.
     */
    private QDActivity activity;
    /**
     * Backs every position. It starts empty and is replaced by reference in setMessages, and
     * getMessages hands out this same list, so outside changes show here once the RecyclerView is
     * notified.
     */
    private ArrayList<BaseNotifyMsg> messages;
    /**
     * Optional. When it is null, a long press does nothing but the handler still returns false.
     */
    private ChatAdapter.ItemLongClickListener listener;

    public NotificationAdapter(QDActivity activity) {
        this.activity = activity;
        messages = new ArrayList<BaseNotifyMsg>();
    }

    /**
     * Only swaps the reference. The RecyclerView is not told, so the caller has to notify it
     * before the new rows appear.
     */
    public void setMessages(ArrayList<BaseNotifyMsg> messages) {
        this.messages = messages;
    }

    @Override
    public NotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NotifyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * viewType 2 gets the invitation layout and InvitedNotifyViewHolder, and any other value gets
     * the plain notice layout. The type must agree with getItemViewType, because bindInvited only
     * works on the subclass.
     */
    public NotifyViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        NotifyViewHolder holder ;
        if (viewType == 2) {
            View w = inflater.inflate(R.layout.item_msg_notification_invited, parent, false);
            holder = new InvitedNotifyViewHolder(w);
            return holder;
        } else {
            View v = inflater.inflate(R.layout.item_msg_notification, parent, false);
            holder = new NotifyViewHolder(v);
            return holder;
        }
    }

    /**
     * Works out the row kind again from the position rather than from the holder.
     */
    public void bindHolder(final NotifyViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 2) {
            bindInvited(holder, position);
        } else {
            BaseNotifyMsg message = messages.get(position);
            final GoodsMsg goodsMsg = message.mGoodsMsg;
            // A message with no parsed GoodsMsg is left as it is: no text, image or listener is
            // set for it.
            if (goodsMsg == null) {
                return;
            }

            // Wish notices use their own binding and skip the goods icon and the listeners below.
            if (message.msg_type == MsgType.MSG_NOTIFY_WISH) {
                bindWish(holder, goodsMsg, message._time);
                return;
            }

            bindSender(holder, goodsMsg, message._time);

            // The goods thumbnail and its frame appear only when the message carries a shop. Both
            // views are set on every bind because holders are recycled.
            if (goodsMsg.shop == null) {
                holder.goodsIconView.setVisibility(View.GONE);
                holder.goodsIconFrameView.setVisibility(View.GONE);
            } else {
                holder.goodsIconView.setVisibility(View.VISIBLE);
                holder.goodsIconFrameView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(goodsMsg.shop.thumbnail, "moment"), holder.goodsIconView);
            }

            final BaseNotifyMsg msg = message;
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.info("notification_adapter_action:" + goodsMsg.action);
                    // action picks the target: 1 opens the sender's profile, 2 the goods page and
                    // 3 a web page, while other values open nothing here. Each case checks its own
                    // field, so action 2 with no shop does nothing.
                    switch (goodsMsg.action) {
                        case 1:
                            if (goodsMsg.friend != null)
                                ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
                            break;
                        case 2:
                            if (goodsMsg.shop != null)
                                WareFinalActivity.start(activity, goodsMsg.shop.goods_id, goodsMsg.shop.jid);
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(goodsMsg.url))
                                WebViewActivity.start(activity, goodsMsg.url);
                            break;
                    }

                    // Runs after the switch, so a group notice whose action is 2 starts the goods
                    // page and then the group screen.
                    if (msg.msg_type == MsgType.MSG_NOTIFY_INVITED_TO_GROUP ||
                            msg.msg_type == MsgType.MSG_NOTIFY_ADD_PRIV ||
                            msg.msg_type == MsgType.MSG_NOTIFY_DEL_PRIV) {
                        GroupActivity.start(activity, goodsMsg.group);
                    }
                }
            });

            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null)
                        listener.onItemLongClick(holder, msg);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // The avatar opens the sender's profile whatever the action value is. A message with
            // no friend does nothing on tap.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (goodsMsg.friend != null)
                        ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
                }
            });

            holder.goodsIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (goodsMsg.shop != null)
                        WareFinalActivity.start(activity, goodsMsg.shop.goods_id, goodsMsg.shop.jid);
                }
            });
        }

    }

    /**
     * A wish is shown as coming from the system when it is missing, marked anonymous (anonymous ==
     * 1), or has no sender. Otherwise the sender's name and avatar are shown. For example,
     * anonymous 1 with a friend present still shows the system title, and tapping the avatar does
     * nothing.
     */
    private void bindWish(NotifyViewHolder holder, final GoodsMsg goodsMsg, long time) {
        if (goodsMsg.wish == null
                || goodsMsg.wish.anonymous == 1
                || goodsMsg.friend == null) {
            holder.titleView.setText("系统消息");
            holder.avatarView.setImageResource(R.drawable.notice_icon_bean);
            // This empty listener replaces any profile listener left on a recycled holder.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // anonymous or system wish messages open no profile
                }
            });
        } else {
            holder.titleView.setText(goodsMsg.friend.nickname);
            AvatarLoader.displayAvatar(holder.avatarView, goodsMsg.friend);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
                }
            });
        }

        holder.contentView.setText(goodsMsg.content);
        // This is set on itemView, which is the item layout itself, so it replaces a recycled
        // row's click; that row's long press is removed. The detail page opens with the current
        // user's jid, not the sender's.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsMsg.wish != null)
                    WishDetailActivity.start(activity, goodsMsg.wish.goods_id, UserSession.getUserInfo().jid);
            }
        });
        holder.itemLayout.setOnLongClickListener(null);

        // Wish rows never show the goods icon or its frame.
        holder.goodsIconView.setVisibility(View.GONE);
        holder.goodsIconFrameView.setVisibility(View.GONE);

        holder.timeView.setText(TimeUtil.formatRelativeTime(activity, time));
    }

    /**
     * The sender's avatar and nickname, or the system's when the message has no sender, then the
     * text and time.
     */
    private void bindSender(NotifyViewHolder holder, GoodsMsg goodsMsg, long time) {
        if (goodsMsg.friend == null) {
            holder.avatarView.setImageResource(R.drawable.notice_icon_bean);
            holder.titleView.setText("系统消息");
        } else {
            AvatarLoader.displayAvatar(holder.avatarView, goodsMsg.friend);
            holder.titleView.setText(goodsMsg.friend.nickname);
        }
        holder.contentView.setText(goodsMsg.content);
        holder.timeView.setText(TimeUtil.formatRelativeTime(activity, time));
    }

    /**
     * Returns at once unless the holder came from the invitation layout, so a type mismatch leaves
     * the row unbound.
     */
    private void bindInvited(NotifyViewHolder holder, int position) {
        if (holder == null || !(holder instanceof InvitedNotifyViewHolder)) {
            return;
        }
        final InvitedNotifyViewHolder invited = ((InvitedNotifyViewHolder) holder);
        final BaseNotifyMsg msg = messages.get(position);

        final GoodsMsg goodsMsg = msg.mGoodsMsg;
        if (goodsMsg == null) {
            return;
        }

        // Fills the avatar, title, text and time the same way as plain notices, since the subclass
        // holder has those views too.
        bindSender(holder, goodsMsg, msg._time);

        // Uses the same action routing as plain notices, without the group-screen step.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("notification_adapter_action:" + goodsMsg.action);
                switch (goodsMsg.action) {
                    case 1:
                        if (goodsMsg.friend != null)
                            ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
                        break;
                    case 2:
                        if (goodsMsg.shop != null)
                            WareFinalActivity.start(activity, goodsMsg.shop.goods_id, goodsMsg.shop.jid);
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(goodsMsg.url))
                            WebViewActivity.start(activity, goodsMsg.url);
                        break;
                }

            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onItemLongClick(invited, msg);
                return false;
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsMsg.friend != null)
                    ProfileActivity.start(activity, goodsMsg.friend, goodsMsg.friend.jid);
            }
        });

        // process_state decides the controls: -1 shows the ignored label, 0 shows agree and
        // ignore, and 1 shows the agreed label. Any other value leaves the four views as the
        // recycled holder had them.
        switch (msg.process_state) {
            case -1://已忽略
                invited.agreeView.setVisibility(View.GONE);
                invited.ignoreView.setVisibility(View.GONE);
                invited.ignoredView.setVisibility(View.VISIBLE);
                invited.agreedView.setVisibility(View.GONE);
                break;
            case 0:
                invited.agreeView.setVisibility(View.VISIBLE);
                invited.ignoreView.setVisibility(View.VISIBLE);
                invited.ignoredView.setVisibility(View.GONE);
                invited.agreedView.setVisibility(View.GONE);
                break;
            case 1://已接受
                invited.agreeView.setVisibility(View.GONE);
                invited.ignoreView.setVisibility(View.GONE);
                invited.ignoredView.setVisibility(View.GONE);
                invited.agreedView.setVisibility(View.VISIBLE);
                break;
        }

        // The values sent, 1 to agree and -1 to ignore, are the ones later stored in
        // process_state, so a successful reply switches the row to the agreed or ignored label.
        invited.agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                respondInvite(goodsMsg.company, 1, msg);
            }
        });
        invited.ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                respondInvite(goodsMsg.company, -1, msg);
            }
        });
    }

    /**
     * Shows a progress dialog, sends the answer for company_id, and closes the dialog on the UI
     * thread in either callback. The list, row and database change only on success. On failure a
     * toast is shown and the row keeps its buttons, so the user can answer again.
     */
    private void respondInvite(final CompanyInfo company, final int state, final BaseNotifyMsg msg) {
        activity.showProgressDialog("");
        new UserDataClient().handleInvite(company.company_id, state, new NetCallback<BaseResult, String>(){
            @Override
            public void onSuccess(BaseResult result) {
                // Only an accepted invite adds the company to the session's invited companies.
                // This happens before the switch to the UI thread.
                if (state == 1) {
                    InviteCompany inviteCompany = new InviteCompany();
                    inviteCompany.companyId = company.company_id;
                    inviteCompany.companyName = company.company_name;
                    UserSession.addInviteCompany(inviteCompany);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        // The position is looked up again because the list may have changed while
                        // the request ran. If the message is no longer in the list, neither the
                        // row nor the database is updated.
                        int index = messages.indexOf(msg);
                        if (index >= 0) {
                            msg.process_state = state;
                            notifyItemChanged(index);
                            // The database write follows the in-memory change, so the new state
                            // survives a reload of the list.
                            new NotifyMsgDAO().updateProcessState(msg.msg_id, msg.process_state);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        activity.showToast("操作失败，请重试" + "");
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only company invitations from someone map to 2. Every other type, group invitations
        // included, maps to 1.
        return messages.get(position).msg_type == MsgType.MSG_NOTIFY_INVITED_TO_COMPANY_BY_SOMEONE ? 2 : 1;
    }

    public ArrayList<BaseNotifyMsg> getMessages() {
        return messages;
    }

    public void setListener(ChatAdapter.ItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the views shared by both row layouts once per holder.
     */
    class NotifyViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView avatarView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        ImageView goodsIconView;
        ImageView goodsIconFrameView;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            goodsIconView = (ImageView) itemView.findViewById(R.id.iv_goods_icon);
            goodsIconFrameView = (ImageView) itemView.findViewById(R.id.iv_goods_icon_frame);
        }
    }

    /**
     * Adds the four invitation controls, whose visibility bindInvited switches on each bind.
     */
    class InvitedNotifyViewHolder extends NotifyViewHolder {
        TextView agreeView;
        TextView ignoreView;
        TextView agreedView;
        TextView ignoredView;

        public InvitedNotifyViewHolder(View itemView) {
            super(itemView);
            agreeView = (TextView) itemView.findViewById(R.id.tv_agree);
            ignoreView = (TextView) itemView.findViewById(R.id.tv_ignore);
            agreedView = (TextView) itemView.findViewById(R.id.tv_agreed);
            ignoredView = (TextView) itemView.findViewById(R.id.tv_ignored);
        }
    }
}
