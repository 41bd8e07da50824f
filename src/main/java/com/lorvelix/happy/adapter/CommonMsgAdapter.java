/*
 * Adapts a caller-owned list of CommonShowMsg into RecyclerView rows of two kinds: system messages
 * (chatType 0) and text messages (any other type). Because the constructor keeps the list
 * reference, the caller appends to the list itself and then calls notifyMessageAdded. Only the
 * newest system message has its content enabled; canEnable works this out at bind time and
 * remembers the enabled row in lastEnabledPosition. When a new system message arrives, that
 * remembered row is rebound so it turns disabled.
 */
package com.lorvelix.happy.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.game.data.CommonShowMsg;
import com.lorvelix.happy.R;
import com.lorvelix.util.Logger;

import java.util.List;

/**
 * 常规弹幕.
 * 用于显示留言和消息的adapter
 */
public class CommonMsgAdapter  extends RecyclerView.Adapter {

    private List<CommonShowMsg> messages;
    private Activity activity;
    /**
     * Index of the last system row found enabled, or -1 before any has been bound; it is updated
     * as a side effect of binding.
     */
    private int lastEnabledPosition = -1;
    /**
     * Compared with each text message's author jid to decide whether the title label is shown.
     */
    private String currentJid;

    /**
     * 设置当前用户的jid.
     * @param currentJid  当前用户的jid.
     */
    public void setCurrentJid(String currentJid) {
        this.currentJid = currentJid;
    }

    public CommonMsgAdapter(Activity activity, List<CommonShowMsg> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // View types come from getItemViewType: 1 for system rows, 2 for text rows.
        if(viewType == 1) {
                // 系统消息
                holder = new MsgViewHolder(inflater.inflate(R.layout.item_common_msg_sys, parent, false));
        } else if(viewType == 2) {
            // 弹幕消息
            holder = new MsgViewHolder(inflater.inflate(R.layout.item_common_msg_txt, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips positions past the end of the list, which can happen if the list shrinks before
        // the RecyclerView is told.
        if (holder == null || messages == null || position > messages.size() - 1) {
            return;
        }

        CommonShowMsg commonShowMsg = messages.get(position);
        int viewType = getItemViewType(position);
        if(viewType == 1) {
            // 系统消息
            bindSystemMessage(holder,commonShowMsg,position);
        } else {
            // 弹幕消息
            bindTextMessage(holder, commonShowMsg);
        }
    }

    /**
     * 把msg显示在holder中
     */
    private void bindTextMessage(RecyclerView.ViewHolder holder, CommonShowMsg commonShowMsg) {
        if (holder == null || commonShowMsg == null) return;
        if (!(holder instanceof MsgViewHolder)) return;
        MsgViewHolder msgHolder = (MsgViewHolder) holder;
        // 背景颜色
        msgHolder.titleLayout.setBackgroundResource(commonShowMsg.isMale() ? R.drawable.room_boy_bg : R.drawable.room_girl_bg);
        // 皇冠颜色
        if (commonShowMsg.userInfo != null) {
            // vip levels 0 to 3 pick no crown or one of three crown images.
            switch (commonShowMsg.userInfo.vip)
            {
                case 0:
                    msgHolder.crownIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    msgHolder.crownIcon.setVisibility(View.VISIBLE);
                    msgHolder.crownIcon.setImageResource(R.drawable.room_crown_vipone);
                    break;
                case 2:
                    msgHolder.crownIcon.setVisibility(View.VISIBLE);
                    msgHolder.crownIcon.setImageResource(R.drawable.room_crown_viptwo);
                    break;
                case 3: msgHolder.crownIcon.setVisibility(View.VISIBLE);
                    msgHolder.crownIcon.setImageResource(R.drawable.room_crown_vipthree);
                    break;
            }
            // 用户名称
            msgHolder.name.setText(commonShowMsg.userInfo.nickname);
            // 房间主
            if (!TextUtils.isEmpty(currentJid) && currentJid.equals(commonShowMsg.userInfo.jid)) {
                msgHolder.title.setVisibility(View.VISIBLE);
            } else {
                msgHolder.title.setVisibility(View.GONE);
            }
        }

        // Only chatType 1 has a text body to show; any other non-system type shows a fixed prompt
        // to check for an app update.
        if (commonShowMsg.chatType == 1) {
            ChatAdapter.setEmojiText(activity, msgHolder.content, commonShowMsg.chatBody.text);
        } else {
            msgHolder.content.setText("未知消息类型，请检查应用是否有更新");
        }
    }

    /**
     * 把msg显示在holder中
     * @param position 显示的位置.
     */
    private void bindSystemMessage(RecyclerView.ViewHolder holder, CommonShowMsg commonShowMsg,int position) {
        if (holder == null || commonShowMsg == null) return;
        if (!(holder instanceof MsgViewHolder)) return;
        MsgViewHolder msgHolder = (MsgViewHolder) holder;
        if (commonShowMsg.chatBody != null) {
            // System rows show chatBody.message, unlike text rows, which use chatBody.text.
            ChatAdapter.setEmojiText(activity, msgHolder.content, commonShowMsg.chatBody.message);
        }else{
            Logger.error("CommonMsgShowAdapter", "=========error:commonShowMsg.chatBody==null!");
        }
        // canEnable also records this position as the last enabled one when it returns true.
        msgHolder.content.setEnabled(canEnable(position));
    }

    private boolean canEnable(int position) {
        boolean enable = true;
        // The loop starts after position, so a system row is enabled only when no later system
        // row exists. With five messages, a system row at index 2 followed only by text rows is
        // enabled, and one at index 2 with another system row at index 4 is not.
        if (position != messages.size() - 1){
            for (int i=position + 1;i<messages.size();i++){
                if (messages.get(i).chatType==0){
                    enable=false;
                    break;
                }
            }
        }
        // For example, a system row at 4 being enabled sets lastEnabledPosition to 4, so a later
        // system message will rebind row 4.
        if (enable){
            lastEnabledPosition = position;
        }
        return enable;
    }

    /**
     * 插入到列表底部.
     */
    public void notifyMessageAdded() {
        // When the newest message is a system row, the previously enabled one is rebound so
        // canEnable runs again and disables it. For example, with an enabled row at 3 and a new
        // system message at 5, row 3 is refreshed and then row 5 is inserted.
        if (getItemViewType(messages.size() - 1) == 1 && lastEnabledPosition >= 0) {
            notifyItemChanged(lastEnabledPosition);
        }
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * 定义内容布局的类型。1表示系统消息、2表示弹幕消息.
     */
    @Override
    public int getItemViewType(int position) {
        // chatType 0 maps to the system layout, and every other value, known or not, falls back to
        // the text layout.
        CommonShowMsg showMessage = messages.get(position);
        if (showMessage.chatType == 0) {
            return 1;
        } else if (showMessage.chatType == 1) {
            return 2;
        } else {
            return 2;
        }

    }


    /**
     * 消息显示的holder
     */
    public class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView title;
        ImageView crownIcon;
        TextView content;
        View titleLayout;

        public MsgViewHolder(View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.title_layout);
            crownIcon = (ImageView) itemView.findViewById(R.id.iv_crown_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
