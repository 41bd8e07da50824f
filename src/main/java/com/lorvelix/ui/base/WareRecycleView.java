/*
 * Builds a titled horizontal RecyclerView strip inside a given parent, in one of two modes fixed
 * at construction. Price mode lists auction bids with the bidder's avatar and a bid-count title;
 * the other mode lists a user's other wares. The constructor adjusts the sizes, the divider and
 * the item spacing for the mode. setItems casts the generic list to the type the mode expects and
 * hands it to WareAdapter, which also picks its holder type by mode. In price mode, clicks call
 * openAuction on the host, which must be a WareFinalActivity; a tap on a ware item opens
 * WareFinalActivity for that ware.
 */
package com.lorvelix.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.WareFinalActivity;
import com.lorvelix.network.http.data.result.WareDetailResult;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.image.AvatarLoader;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WareRecycleView implements View.OnClickListener {
    public static final String TAG = WareRecycleView.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView titleView;
    /**
     * Set once in the constructor and read by setItems, onClick and the adapter, so the adapter
     * only ever builds one kind of holder.
     */
    private boolean isPriceMode;
    private ImageView arrowView;
    private View lineView;
    private WareAdapter adapter;

    public WareRecycleView(ViewGroup viewGroup, boolean isPriceMode) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_ware_recycle, viewGroup, false);
        viewGroup.addView(view);
        this.isPriceMode = isPriceMode;
        recyclerView = (RecyclerView) view.findViewById(R.id.view_recycle);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        arrowView = (ImageView) view.findViewById(R.id.iv_into);
        lineView = view.findViewById(R.id.view_line);
        LinearLayoutManager layoutManager = new LinearLayoutManager(viewGroup.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The casts require the divider to sit in a LinearLayout and, in price mode, the list to
        // sit in a RelativeLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        int space;
        // Price mode uses 13dp gaps and a 60dp list with a 31dp right margin, and keeps the arrow
        // visible. The other mode uses 9dp gaps, hides the arrow, makes the divider 10dp tall and
        // full width, and gives the list a height of 130dp.
        if (isPriceMode) {
            space = DisplayUtils.dp2px(viewGroup.getContext(), 13.0F);
            lineView.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.color_alpha_92_black));
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams1.height = DisplayUtils.dp2px(viewGroup.getContext(), 60.0F);
            layoutParams1.rightMargin = DisplayUtils.dp2px(viewGroup.getContext(), 31.0F);
        } else {
            space = DisplayUtils.dp2px(viewGroup.getContext(), 9.0F);
            arrowView.setVisibility(View.GONE);
            layoutParams.height = DisplayUtils.dp2px(viewGroup.getContext(), 10.0F);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            lineView.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.color_f4f4f4));
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = DisplayUtils.dp2px(viewGroup.getContext(), 130.0F);
        }
        // The same gap is added to the right of every item.
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        adapter = new WareAdapter(view.getContext());
        recyclerView.setAdapter(adapter);
        // Both the root and the list get this handler, but it acts only in price mode.
        view.setOnClickListener(this);
        recyclerView.setOnClickListener(this);
    }


    /**
     * Callers must pass AuctionInfo items in price mode and WareInfo items otherwise; the
     * unchecked cast only fails later, when an element is read during binding. For example, 3 bids
     * give the title "3次竞价", and isFemale matters only in ware mode.
     */
    public <T> void setItems(List<T> items, boolean isFemale) {
        if (isPriceMode) {
            titleView.setText(items.size() + "次竞价");
            adapter.setAuctions((List<WareDetailResult.AuctionInfo>) items);
        } else {
            titleView.setText((isFemale ? "她" : "他") + "的其他物品");
            adapter.setWares((List<WareInfo>) items);
        }
    }


    @Override
    public void onClick(View view) {
        if (isPriceMode) {
            ((WareFinalActivity) view.getContext()).openAuction();
        }
    }

    /**
     * Keeps both lists, but getItemCount and the holder type both follow the mode, so only one
     * list is ever displayed.
     */
    class WareAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<WareDetailResult.AuctionInfo> auctionInfos = new ArrayList<>();
        private List<WareInfo> wares = new ArrayList<>();

        public WareAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // There is no view-type override, so the mode alone decides which holder is created.
            if (isPriceMode) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_ware_price_recycle_item, viewGroup, false);
                return new PriceViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.view_ware_recycle_item, viewGroup, false);
                return new WareViewHolder(view);
            }
        }

        /**
         * Both setters copy into the adapter's own list and then refresh every row.
         */
        public void setAuctions(List<WareDetailResult.AuctionInfo> auctionInfos) {
            this.auctionInfos.clear();
            this.auctionInfos.addAll(auctionInfos);
            notifyDataSetChanged();
        }

        public void setWares(List<WareInfo> wares) {
            this.wares.clear();
            this.wares.addAll(wares);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof WareViewHolder) {
                WareViewHolder wareViewHolder = (WareViewHolder) viewHolder;
                final WareInfo wareInfo = wares.get(i);
                wareViewHolder.titleView.setText(wareInfo.title);
                // Wares nobody has bought yet show their start price
                wareViewHolder.priceView.setText(String.valueOf(wareInfo.buy_count == 0 ? wareInfo.set_start_price : wareInfo.price));
                wareViewHolder.wareImage.setImageDrawable(null);
                // The drawable is cleared first so a reused row does not flash its old image, and
                // the thumbnail is requested at 109dp.
                ImageLoader.getInstance().displayImage(MediaFileEngine.getThumbnailUrl(wareInfo.thumbnail, DisplayUtils.dp2px(context, 109.0F), "moment"), wareViewHolder.wareImage);
                // The listener is created on each bind and captures the final wareInfo, so a tap
                // opens the ware the row currently shows.
                wareViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WareFinalActivity.start(context, wareInfo.goods_id, wareInfo.jid);
                    }
                });
            } else if (viewHolder instanceof PriceViewHolder) {
                Logger.info(TAG, "onBindViewHolder+PriceRecycleViewholder");
                PriceViewHolder priceViewHolder = (PriceViewHolder) viewHolder;
                WareDetailResult.AuctionInfo auctionInfo = auctionInfos.get(i);
                // Each bid must carry a userInfo, which is read for both the name and the avatar.
                priceViewHolder.nameView.setText(auctionInfo.userInfo.nickname);
                priceViewHolder.priceView.setText(String.valueOf(auctionInfo.price));
                priceViewHolder.avatarView.setImageDrawable(null);
                AvatarLoader.display(priceViewHolder.avatarView, auctionInfo.userInfo);
                // The row and the avatar both open the auction screen through the host activity.
                priceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((WareFinalActivity) view.getContext()).openAuction();
                    }
                });
                priceViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((WareFinalActivity) view.getContext()).openAuction();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the list that matches the mode.
            return isPriceMode ? auctionInfos.size() : wares.size();
        }

        class WareViewHolder extends RecyclerView.ViewHolder {
            ImageView wareImage;
            TextView priceView;
            TextView titleView;

            public WareViewHolder(View itemView) {
                super(itemView);
                wareImage = (ImageView) itemView.findViewById(R.id.iv_ware);
                priceView = (TextView) itemView.findViewById(R.id.tv_price);
                titleView = (TextView) itemView.findViewById(R.id.tv_ware_name);
            }
        }

        class PriceViewHolder extends RecyclerView.ViewHolder {
            PorterShapeImageView avatarView;
            TextView priceView;
            TextView nameView;

            public PriceViewHolder(View itemView) {
                super(itemView);
                avatarView = (PorterShapeImageView) itemView.findViewById(R.id.iv_ware_avatar);
                priceView = (TextView) itemView.findViewById(R.id.tv_price);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Only the right offset is set, so there is no gap before the first item and the last item
     * also gets a trailing gap.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
        }
    }
}
