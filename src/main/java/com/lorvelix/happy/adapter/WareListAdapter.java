/*
 * Builds a feed of wares for sale. A category header row and a banner row may sit on top, and an
 * empty-state row appears when no wares are loaded. getItemCount recomputes headerCount, the
 * number of non-ware rows; onBindViewHolder and getWare subtract it to find a ware index, so they
 * rely on getItemCount having run since the last change to the flags, banner or list.
 * getItemViewType picks each row's kind from the category, the two header switches and the banner,
 * and creation and binding dispatch on that kind.
 */
package com.lorvelix.happy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.common.prefs.UserPrefs;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.engine.SyncTime;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.LocationInfoActivity;
import com.lorvelix.happy.ui.activity.ProfileActivity;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.TimeUtil;
import com.lorvelix.network.http.data.result.BannerInfo;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.TimeTextView;
import com.lorvelix.util.image.AvatarLoader;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WareListAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds returned by getItemViewType. Ware rows get the superclass default type 0, which
     * falls to the else branch of onCreateViewHolder.
     */
    private static final int TYPE_HEADER_CATEGORY = 4;
    private static final int TYPE_HEADER_BANNER = 5;
    private static final int TYPE_EMPTY = 3;

    private Context context;
    private int mode; // 0: post time, 1: bid count, 2: seckill countdown

    /**
     * Shown only when category is 5; see hasBanner.
     */
    private BannerInfo banner;
    private ArrayList<WareInfo> wares = new ArrayList<>();

    /**
     * Per-category header switches: category 4 reads type4HeaderEnabled, category 5 reads
     * type5HeaderEnabled, and any other category shows no header.
     */
    private boolean type5HeaderEnabled;
    private boolean type4HeaderEnabled;
    private int category; // 4: floor, 5: company, 6: buddy
    /**
     * Count of non-ware rows ahead of the wares; only getItemCount writes it.
     */
    private int headerCount;

    public WareListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_EMPTY) {
            View header = LayoutInflater.from(context).inflate(R.layout.view_home_index_empty, parent, false);
            viewHolder = new EmptyViewHolder(header);
        } else if (viewType == TYPE_HEADER_CATEGORY) {
            View header = LayoutInflater.from(context).inflate(R.layout.view_home_identify, parent, false);
            viewHolder = new IdentifyViewHolder(header);
        } else if (viewType == TYPE_HEADER_BANNER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_home_index_banner, parent, false);
            viewHolder = new BannerViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_home_index_item, parent, false);
            viewHolder = new WareViewHolder(view);
        }
        return viewHolder;
    }

    public void setType4HeaderEnabled(boolean type4HeaderEnabled) {
        this.type4HeaderEnabled = type4HeaderEnabled;
    }

    public void setType5HeaderEnabled(boolean type5HeaderEnabled) {
        this.type5HeaderEnabled = type5HeaderEnabled;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WareViewHolder) {
            WareViewHolder wareHolder = (WareViewHolder) holder;
            // Header and banner rows come first, so the ware index is the position minus
            // headerCount. With a header, a banner and some wares, position 2 reads wares[0].
            final WareInfo ware = wares.get(position - headerCount);
            wareHolder.titleView.setText(ware.title);
            // With no bids yet the start price is shown; otherwise the current price is.
            wareHolder.priceView.setText(String.valueOf(ware.buy_count == 0 ? ware.set_start_price : ware.price));
            wareHolder.nameView.setText(ware.userinfo.nickname);

            // The old thumbnail is cleared and the default avatar set before loading, so a
            // recycled row does not briefly show the previous ware's images.
            wareHolder.thumbView.setImageDrawable(null);
            wareHolder.avatarView.setImageResource(R.drawable.avatar_normal);
            // Requests a thumbnail URL sized to 100 dp converted to pixels.
            ImageLoader.getInstance().displayImage(MediaFileEngine.getThumbnailUrl(ware.thumbnail, DisplayUtils.dpToPx(context, 100.0F), "moment"), wareHolder.thumbView);
            AvatarLoader.displayAvatar(wareHolder.avatarView, ware.userinfo);

            // set counter
            if (mode == 0) {
                wareHolder.countDownView.setText(TimeUtil.formatRelativeTimeText(context, ware.ctime));
            } else if (mode == 1) {
                wareHolder.countDownView.setText(ware.buy_count + "次竞价");
            } else {
                // Milliseconds left, measured against server time rather than the device clock. If
                // the ware has already expired, the counter is set to zero.
                long counterTime = Math.max(0L, TimeUtil.parseDate(ware.expire_time) - SyncTime.getServerTime());
                if (counterTime >= 0) {
                    wareHolder.countDownView.setPrefixText("距结束 ");
                    wareHolder.countDownView.calculateTime(counterTime, false);
                }
            }

            wareHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.start(context, ware.userinfo, ware.jid);
                }
            });
            // The category is stored on the row view at bind time and read back in the click
            // handler.
            wareHolder.itemView.setTag(R.id.tag_0, category);
            wareHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String companyId = null;
                    int fromCategory = (int) v.getTag(R.id.tag_0);
                    // Only company rows pass a company id, read from the selected home tab stored
                    // in UserPrefs; all others pass null.
                    if (fromCategory == 5) {
                        companyId = String.valueOf(UserPrefs.getInstance().getInt("home_tab_company_id_selected"));
                    }
                    WareFinalActivity.start(context, ware.goods_id, ware.userinfo.jid, companyId);
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            // The buddy category's text takes precedence over mode; otherwise seckill mode gets
            // its own empty text.
            if (category == 6) {
                emptyHolder.textView.setText(R.string.home_ware_buddy_empty_tip);
            } else {
                if (mode == 2) {
                    emptyHolder.textView.setText(R.string.home_ware_seckill_empty_tip);
                } else {
                    emptyHolder.textView.setText(R.string.home_ware_empty_tip);
                }
            }
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            // Banner rows exist only when banner is non-null, as hasBanner requires.
            ImageLoader.getInstance().displayImage(banner.icon, bannerHolder.imageView);
            bannerHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.start(context, banner.goto_data);
                }
            });
        } else {
            // The remaining kind is the category header row: category 4 gets the floor text and
            // any other category the company text.
            IdentifyViewHolder identifyHolder = (IdentifyViewHolder) holder;
            if (category == 4) {
                identifyHolder.textView.setText(R.string.home_floor_identiy_tip);
            } else {
                identifyHolder.textView.setText(R.string.home_company_identiy_tip);
            }
            identifyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationInfoActivity.start(context, UserSession.getUserInfo());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reset on each call and rebuilt from the current state: one for an enabled header, one
        // for a banner, one for the empty row. Category 5 with header and banner enabled and 3
        // wares gives 2 and a count of 5; with no wares it gives 3 and a count of 3.
        headerCount = 0;
        if (hasHeader()) {
            headerCount++;
        }
        if (hasBanner()) {
            headerCount++;
        }
        if (wares.size() == 0) {
            headerCount++;
        }
        return wares.size() + headerCount;
    }

    public void updateWares(ArrayList<WareInfo> wares, int category, boolean isAppend) {
        if (isAppend) {
            // Read before adding, this is the first position after the current rows, and the call
            // also refreshes headerCount.
            int insertIndex = getItemCount();
            boolean wasEmpty = this.wares.isEmpty();
            this.wares.addAll(wares);
            // When the list was empty, the empty row disappears as the wares arrive and positions
            // shift, so a full refresh is used instead of a range insert.
            if (wasEmpty) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(insertIndex, wares.size());
            }
        } else {
            // A replace also switches the category, which changes which header and banner rows
            // appear; an append keeps the current category.
            this.category = category;
            this.wares.clear();
            this.wares.addAll(wares);
            notifyDataSetChanged();
        }
    }

    public void setBanner(BannerInfo banner) {
        this.banner = banner;
    }

    public WareInfo getWare(int position) {
        // Returns null for header, banner and empty rows, and for any position past the end.
        position -= headerCount;
        if (position >= 0 && position < wares.size()) {
            return wares.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header enabled, row 0 is the header and row 1 the banner if there is one; without
        // a header, the banner takes row 0. When no wares are loaded, the next row is the empty
        // row; otherwise the remaining rows are ware rows.
        if (hasHeader()) {
            if (position == 0) {
                return TYPE_HEADER_CATEGORY;
            } else if (position == 1 && hasBanner()) {
                return TYPE_HEADER_BANNER;
            } else if (wares.size() == 0) {
                return TYPE_EMPTY;
            }
        } else {
            if (position == 0 && hasBanner()) {
                return TYPE_HEADER_BANNER;
            } else if (wares.size() == 0) {
                return TYPE_EMPTY;
            }
        }
        return super.getItemViewType(position);
    }

    public boolean hasBanner() {
        // Only the company category shows a banner, and only once one has been set.
        return category == 5 && banner != null;
    }

    public boolean hasHeader() {
        // && binds tighter than ||, so this reads as (category 4 and its switch) or (category 5
        // and its switch).
        return category == 4 && type4HeaderEnabled || category == 5 && type5HeaderEnabled;
    }

    class WareViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        PorterShapeImageView avatarView;
        TextView titleView;
        TextView priceView;
        TextView nameView;
        TimeTextView countDownView;

        public WareViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thum);
            avatarView = (PorterShapeImageView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countDownView = (TimeTextView) itemView.findViewById(R.id.tv_count_down);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }

    class IdentifyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public IdentifyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_identify);
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_banner);
            // The banner is one third of the screen width tall; on a 1080 px wide screen that is
            // 360 px.
            imageView.getLayoutParams().height = DisplayUtils.getScreenWidth(context) / 3;
        }
    }


}
