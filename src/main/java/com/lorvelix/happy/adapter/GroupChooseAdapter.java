/*
 * Lists GroupChooseEntity rows, each with a selection circle, a name and an optional tip. bindItem
 * maps each entity's state to the circle's enabled and selected flags and shows a divider above
 * the first row only. It passes taps on a row's content area to the registered listener along with
 * the row position and the entity. The list given to the constructor is used as is and is never
 * replaced.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.entity.GroupChooseEntity;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChooseGroupActivity;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;

import java.util.List;

public class GroupChooseAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller, so changes to it appear once the caller notifies the adapter.
     */
    private List<GroupChooseEntity> groups;

    private ChooseGroupActivity activity;

    private BaseStubLinearLayout.OnItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because inflateViewHolder only creates GroupChooseViewHolder instances.
        bindItem((GroupChooseViewHolder) holder, i);
    }

    public GroupChooseAdapter(ChooseGroupActivity activity, List<GroupChooseEntity> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    public void setOnItemClickListener(BaseStubLinearLayout.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class GroupChooseViewHolder extends RecyclerView.ViewHolder {

        View contentLayout;

        View topDivider;

        ImageView circleView;

        TextView nameView;

        View tipView;

        public GroupChooseViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.view_layout);
            topDivider = itemView.findViewById(R.id.top_divider);
            circleView = (ImageView) itemView.findViewById(R.id.iv_circle);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            tipView = itemView.findViewById(R.id.tv_tip);
        }
    }

    /**
     * The view type i is unused, so every row comes from the same layout.
     */
    public GroupChooseViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new GroupChooseViewHolder(inflater.inflate(R.layout.item_choose_group, viewGroup, false));
    }

    public void bindItem(GroupChooseViewHolder holder, final int position) {
        // Only the first row shows the top divider, and the else branch hides it again on recycled
        // holders.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
        final GroupChooseEntity entry = groups.get(position);
        // State -1 gives an enabled, unselected circle and 1 an enabled, selected one. State 0
        // only disables the circle and leaves its selected flag as it was, and any other value
        // leaves the circle untouched.
        switch (entry.state) {
            case -1: {
                holder.circleView.setEnabled(true);
                holder.circleView.setSelected(false);
                break;
            }
            case 0: {
                holder.circleView.setEnabled(false);
                break;
            }
            case 1: {
                holder.circleView.setEnabled(true);
                holder.circleView.setSelected(true);
                break;
            }
        }
        holder.nameView.setText(entry.name);
        // The tip is hidden for every other type, so a recycled row that showed it resets.
        if (entry.type == 3) {
            holder.tipView.setVisibility(View.VISIBLE);
        } else {
            holder.tipView.setVisibility(View.GONE);
        }
        // The tap target is contentLayout rather than the whole item. The listener gets the bound
        // position, which is also the entity's index in groups.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
