/*
 * Shows a grid of gift kinds for SendGiftActivity with one selected at a time. The selection is
 * kept both in each GiftKind.selected flag and in selectedPosition. Clicking an icon either shows
 * a VIP upgrade dialog, when the current user's VIP level is below the gift's minimum, or moves
 * the selection and reports the new kind to the activity through selectKind. getVipName supplies
 * the level names used in that dialog.
 */
package com.lorvelix.happy.adapter;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.SendGiftActivity;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.urls.UrlConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.GiftViewHolder> {
    private List<GiftKind> gifts;
    private SendGiftActivity activity;
    /**
     * Index of the selected gift, starting at 0; cleared and replaced on each allowed click.
     */
    private int selectedPosition = 0;
    private Dialog dialog;

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        bindGiftHolder(holder, position);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftHolder(parent, viewType);
    }

    public GiftsAdapter(SendGiftActivity activity, List<GiftKind> gifts) {
        this.activity = activity;
        this.gifts = gifts;
    }

    public GiftViewHolder createGiftHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(R.layout.item_gift_grid, parent, false);
        return new GiftViewHolder(convertView);
    }

    public void bindGiftHolder(GiftViewHolder holder, int position) {
        // position <= size - 1 is the same bound as position < size.
        if (holder != null && gifts != null && position <= gifts.size() - 1) {
            GiftKind gift = gifts.get(position);
            // Icon strings containing "http" are used as given; others are turned into a download
            // URL by MediaFileEngine with the "moment" kind.
            ImageLoader.getInstance().displayImage(gift.icon.contains("http") ? gift.icon : MediaFileEngine.getDownloadUrl(gift.icon, "moment"), holder.iconView);
            holder.selectedView.setVisibility(gift.selected ? View.VISIBLE : View.GONE);
            holder.nameView.setSelected(gift.selected);
            holder.nameView.setText(gift.name);
        }
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        ImageView selectedView;
        TextView nameView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
            nameView = (TextView) itemView.findViewById(R.id.tv_gift_name);
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            GiftKind kind = gifts.get(getAdapterPosition());
            // Blocks the gift when the user's vip is below min_vip. E.g. vip 1 and min_vip 2 gives
            // the message "高级会员即可赠送" plus the quoted gift name, and a button that opens the shop
            // page.
            if (UserSession.getUserInfo().vip < kind.min_vip) {
                dialog = DialogUtils.generalSendGiftDialog(activity, getVipName(kind.min_vip) + "即可赠送\"" + kind.name + "\"", "成为" + getVipName(kind.min_vip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        WebViewActivity.start(activity,UrlConfig.getShopUrl());
                    }
                });
                dialog.show();
            } else {
                // Clears the old row's flag and rebinds it before marking the new one, so only one
                // row shows the selected mark.
                if (selectedPosition >= 0) {
                    gifts.get(selectedPosition).selected = false;
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = getAdapterPosition();
                kind.selected = true;
                notifyItemChanged(selectedPosition);
                activity.selectKind(kind);
            }
        }
    }

    /**
     * Levels 1, 2 and 3 have names; every other value, including 0, returns the default "非会员".
     */
    public static String getVipName(int level){
        String vip = "非会员";
        switch (level){
            case 1:
                vip = "普通会员";
                break;
            case 2:
                vip = "高级会员";
                break;
            case 3:
                vip = "SSV会员";
                break;
        }
        return vip;
    }


}
