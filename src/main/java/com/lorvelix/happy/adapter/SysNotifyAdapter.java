/*
 * Lists system notices in a RecyclerView, each row showing the app icon, a title and text parsed
 * from the message's JSON body, and a relative time. setMessages stores the list by reference and
 * may leave it null, in which case getItemCount reports 0. bindHolder ignores positions past the
 * end of the list. The Gson instance is made on the first bind and reused for later rows.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.happy.R;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.TimeUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * 消息通知Adapter
 *
 */
public class SysNotifyAdapter extends RecyclerView.Adapter<SysNotifyAdapter.SysNotifyViewHolder> {
    /**
     * Created lazily in bindHolder and kept for later rows.
     */
    private Gson gson;

    private QDActivity activity;
    /**
     * Null until setMessages is called, and both bindHolder and getItemCount check for that.
     */
    private List<BaseNotifyMsg> messages;

    public SysNotifyAdapter(QDActivity activity) {
        this.activity = activity;
    }

    /**
     * Only replaces the reference, so the caller must notify the RecyclerView.
     */
    public void setMessages(List<BaseNotifyMsg> messages) {
        this.messages = messages;
    }

    @Override
    public SysNotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SysNotifyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public SysNotifyViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.item_sys_notify, parent, false);
        return new SysNotifyViewHolder(v);
    }

    public void bindHolder(final SysNotifyViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        // For example, with 3 messages, positions 0 to 2 are bound and position 3 returns early.
        if (messages == null || messages.size() - 1 < position) {
            return;
        }

        final BaseNotifyMsg output = messages.get(position);
        // Every row gets the same icon.
        holder.iconView.setImageResource(R.drawable.ic_launcher);

        if (gson == null) {
            gson = new Gson();
        }

        // The body is parsed on every bind. Gson returns null for an empty body, and the resulting
        // exception is caught along with any parse error, so title and content are cleared. The
        // time is still shown.
        try {
            GoodsMsg goodsMsg = gson.fromJson(output.msg_body, GoodsMsg.class);
            holder.titleView.setText(goodsMsg.title);
            holder.contentView.setText(goodsMsg.content);
        } catch (Exception e) {
            e.printStackTrace();
            holder.titleView.setText("");
            holder.contentView.setText("");
        }

        holder.timeView.setText(TimeUtil.formatRelativeTime(activity, output._time));
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    class SysNotifyViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView timeView;

        public SysNotifyViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
