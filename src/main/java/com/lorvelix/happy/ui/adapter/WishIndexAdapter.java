/*
 * Drives the wish index list: an optional identify row at position 0, then one row per wish, or a
 * single empty placeholder row when there are no wishes. showHeader shifts every wish row down by
 * one, and getItemViewType, getItemCount and onBindViewHolder all apply that shift. setWishes
 * either appends a page with a range insert or replaces the whole list. Tapping a wish opens its
 * detail screen, and tapping the identify row opens the location info screen for the session user.
 */
package com.lorvelix.happy.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.LocationInfoActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.WishDetailActivity;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.network.http.data.result.WishInfo;
import com.lorvelix.network.http.data.result.WishPostInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WishIndexAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<WishInfo> wishes = new ArrayList<>();
    /**
     * Turns on the identify row at position 0. setShowHeader does not notify, so the new layout
     * shows on the next notification.
     */
    private boolean showHeader;

    public WishIndexAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_home_index_empty, parent, false);
            holder = new EmptyViewHolder(view);
        }else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_home_identify, parent, false);
            holder = new IdentifyViewHolder(view);
        } else {
            // Every view type other than 3 and 4 gets a wish row, and getItemViewType returns the
            // default type for wishes.
            holder = new WishViewHolder(LayoutInflater.from(context).inflate(R.layout.view_wish_index_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WishViewHolder) {
            WishViewHolder wishHolder = (WishViewHolder) holder;
            // With the header shown, wish i sits at position i + 1.
            final WishInfo wish = wishes.get(showHeader ? position - 1 : position);
            ImageLoader.getInstance().displayImage(MediaFileEngine.getThumbnailUrl(wish.avatar, DisplayUtils.dpToPx(context, 42f), "avatar"), wishHolder.bigAvatar);
            wishHolder.nickText.setText(wish.title);
            wishHolder.begCountText.setText(String.valueOf(wish.good_count));
            // The divider is hidden on every wish row.
            wishHolder.divider.setVisibility(View.GONE);
            // Wishes without post_info hide the post block and its index line; views are shown
            // again explicitly because holders are reused.
            if (wish.post_info == null) {
                ViewUtils.hide(wishHolder.postView);
                ViewUtils.hide(wishHolder.indexLine);
            } else {
                ViewUtils.show(wishHolder.indexLine);
                ViewUtils.show(wishHolder.postView);
                final WishPostInfo postInfo = wish.post_info;
                boolean isGirl = UserInfo.isGirl(postInfo.userInfo.gender);
                wishHolder.sexIcon.setImageResource(isGirl ? R.drawable.my_icon_girl : R.drawable.my_icon_boy);
                // anonymous 0 shows the poster's avatar and nickname; any other value shows a
                // gender-based default avatar and the anonymous label.
                if (postInfo.anonymous == 0) {
                    AvatarLoader.displayAvatar(wishHolder.avatar, wish.post_info.userInfo);
                    wishHolder.nameText.setText(postInfo.userInfo.nickname);
                } else {
                    wishHolder.avatar.setImageResource(isGirl ? R.drawable.wish_avatar_normal_g : R.drawable.wish_avatar_normal_b);
                    wishHolder.nameText.setText(R.string.wish_anonymous);
                }
                wishHolder.wishText.setText(postInfo.intro);
            }
            wishHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WishDetailActivity.start(context, wish.goods_id, wish.user_jid);

                }
            });

            wishHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An anonymous post (value 1) opens the wish detail, the same as tapping the
                    // row, instead of the poster's profile.
                    if (wish.post_info.anonymous == 1) {
                        WishDetailActivity.start(context, wish.goods_id, wish.user_jid);
                    } else {
                        ProfileActivity.start(context, wish.post_info.userInfo, wish.post_info.jid);
                    }
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).emptyText.setText(R.string.wish_empty);
        } else if(holder instanceof IdentifyViewHolder){
            IdentifyViewHolder identifyViewHolder = (IdentifyViewHolder) holder;
            identifyViewHolder.identifyText.setText(R.string.home_company_identiy_tip);
            identifyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocationInfoActivity.start(context, UserSession.getUserInfo());
                }
            });
        }
    }

    public void setShowHeader(boolean showHeader){
        this.showHeader = showHeader;
    }

    /**
     * Appends only when more is true and rows are already loaded. An empty list is shown through
     * the placeholder row, so it is replaced with a full refresh instead of a range insert.
     */
    public void setWishes(List<WishInfo> wishes,boolean more) {
        if(more && !this.wishes.isEmpty()) {
            // The current count is the first new position: with the header and 10 wishes, new rows
            // start at position 11.
            int pos = getItemCount();
            this.wishes.addAll(wishes);
            notifyItemRangeInserted(pos, wishes.size());
        }else{
            this.wishes.clear();
            this.wishes.addAll(wishes);
            notifyDataSetChanged();
        }

    }

    // 4: identify header, 3: empty placeholder
    @Override
    public int getItemViewType(int position) {
        if(showHeader){
            if(position == 0)
                return 4;
        }
        // Any position after the header becomes the placeholder while the list is empty.
        if(wishes.size()==0){
            return 3;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Empty with header gives 2 rows (identify and placeholder), empty without header gives 1;
        // otherwise the wishes plus 1 for the header when it is shown.
        return wishes.size()==0 ? (showHeader ? 2:1) : (showHeader ? wishes.size()+1 : wishes.size());
    }

    class WishViewHolder extends RecyclerView.ViewHolder {
        ImageView bigAvatar, avatar, sexIcon;
        TextView nickText, begCountText, nameText, deleteText, wishText;
        View divider, postView, indexLine;


        public WishViewHolder(View itemView) {
            super(itemView);
            bigAvatar = (ImageView) itemView.findViewById(R.id.iv_big_avatar);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            begCountText = (TextView) itemView.findViewById(R.id.tv_beg_num);

            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            wishText = (TextView) itemView.findViewById(R.id.tv_wish);
            divider = itemView.findViewById(R.id.view_line);
            postView = itemView.findViewById(R.id.view_post);
            indexLine = itemView.findViewById(R.id.view_index_line);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }

    class IdentifyViewHolder extends RecyclerView.ViewHolder {
        TextView identifyText;
        public IdentifyViewHolder(View itemView) {
            super(itemView);
            identifyText = (TextView) itemView.findViewById(R.id.tv_identify);
        }
    }
}
