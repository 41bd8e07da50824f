/*
 * Lists ware channels under a fixed header row in a RecyclerView. Position 0 is always the header,
 * and positions 1 to n map to channels at index position minus 1. getItemViewType,
 * onBindViewHolder and getItemCount all rely on that same one-row offset. Taps on a channel row go
 * to the registered listener with the channel's list index.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChooseCategoryActivity;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.network.http.data.result.WareChannelInfo;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ChooseCategoryActivity activity;
    private ArrayList<WareChannelInfo> channels;
    private BaseStubLinearLayout.OnItemClickListener listener;

    public ChannelAdapter(ChooseCategoryActivity activity,ArrayList<WareChannelInfo> channels){
        this.activity = activity;
        this.channels = channels;
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller must do that.
     */
    public void setChannels(ArrayList<WareChannelInfo> channels){
        this.channels = channels;
    }

    public void setOnItemClickListener(BaseStubLinearLayout.OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder holder = null;
        // Type 1 comes from getItemViewType, which returns it for position 0 only.
        if(viewType == 1){// header
            holder = new HeaderViewHolder(inflater.inflate(R.layout.item_ware_channels_header,parent,false));
        }else{
            holder = new ChannelViewHolder(inflater.inflate(R.layout.item_ware_channels,parent,false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){// header
            return 1;
        }else{
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row carries no data, so only type 2 rows are bound.
        if(getItemViewType(position) == 2){
            bindChannelViewHolder((ChannelViewHolder)holder,position);
        }
    }

    private void bindChannelViewHolder(ChannelViewHolder holder,final int dataPosition){
        // Adapter positions are shifted by the header; for example, position 3 reads
        // channels.get(2).
        final WareChannelInfo channel = channels.get(dataPosition-1);
        holder.nameView.setText(channel.name);
        // The arrow shows only when parentChannelId equals the string "0", and is hidden for every
        // other value.
        holder.arrowView.setVisibility(channel.parentChannelId.equals("0") ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Reports the list index rather than the adapter position, so the listener can
                    // index channels directly.
                    listener.onItemClick(dataPosition-1,channel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row is added for the header, so an empty list still yields a count of 1.
        return channels.size()+1;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView arrowView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_channel_name);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_into);
        }
    }
}
