/*
 * Binds a horizontal strip of local images with a selection overlay and check mark for selected
 * items. Every cell has a fixed height and a width taken from the image's aspect ratio.
 * onCreateViewHolder fixes the height of the image and overlay views once per holder, and
 * onBindViewHolder later derives the width from that height, so the two must run in that order.
 * Images load from their file paths through Universal Image Loader, and taps go to the listener
 * set by setListener.
 */
package com.lorvelix.happy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.model.ItemKey;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = ImageSelectAdapter.class.getSimpleName();
    /**
     * Owned by the adapter: replaceItems copies into it rather than keeping the caller's list.
     */
    private List<ItemKey> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private BaseStubLinearLayout.OnItemClickListener listener;
    private DisplayImageOptions displayOptions;

    public ImageSelectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.drawable_image_stub_loading)
                .displayer(new FadeInBitmapDisplayer(500, true, true, true))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Copies the given items and does not notify the RecyclerView; the caller triggers the
     * refresh.
     */
    public void replaceItems(List<ItemKey> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ItemKey getItem(int position) {
        return items.isEmpty() ? null : items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {

        // The position maps straight to the list index, with no wrapping.
        final ItemKey item = getItem(position);

        if (item != null) {
            ImageViewHolder holder = (ImageViewHolder) h;
            Logger.info(TAG, "path >>> " + item.engine.key);

            // width follows the image's aspect ratio at the fixed height
            float aspect = (float) item.size.width / item.size.height;

            Logger.info(TAG, "aspect:" + aspect);
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();

            // layoutParams.height is the pixel height set in onCreateViewHolder. A 400x300 image
            // at a 300 px height gives an aspect of 1.333 and a width of 400 px, with the int cast
            // truncating toward zero.
            layoutParams.width = (int) (aspect * layoutParams.height);

            Logger.info(TAG, "width:" + layoutParams.width + ";height:" + layoutParams.height);

            holder.imageView.setLayoutParams(layoutParams);
            // The overlay gets the same width so it covers exactly the image it marks.
            holder.overlayView.getLayoutParams().width = layoutParams.width;
            holder.overlayView.setLayoutParams(holder.overlayView.getLayoutParams());

            // Both branches set overlay, check mark and padding, because a recycled holder may
            // still show the state of its previous item.
            if (item.selected) {
                // Selected items inset the whole cell's content by 8 dp on every side.
                int padding = DisplayUtils.dpToPx(context, 8.0F);
                ViewUtils.show(holder.overlayView);
                holder.itemView.setPadding(padding, padding, padding, padding);
                ViewUtils.show(holder.checkBox);
            } else {
                ViewUtils.hide(holder.overlayView);
                ViewUtils.hide(holder.checkBox);
                holder.itemView.setPadding(0, 0, 0, 0);
            }

            ImageLoader.getInstance().displayImage("file://" + item.engine.key, holder.imageView, displayOptions);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the position captured when this holder was bound.
                        listener.onItemClick(position, item);
                    }
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageViewHolder holder = new ImageViewHolder(inflater.inflate(R.layout.image_item_view, parent, false));
        // The height comes from an integer resource read as dp and converted to pixels, and it is
        // applied to both the image and its overlay.
        holder.setImageHeight(DisplayUtils.dpToPx(context, context.getResources().getInteger(R.integer.linear_recycler_item_max_height)));
        return holder;
    }


    public void setListener(BaseStubLinearLayout.OnItemClickListener listener) {
        this.listener = listener;
    }


    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView overlayView;
        private ImageView checkBox;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            overlayView = (ImageView) view.findViewById(R.id.image_view_overlay);
            checkBox = (ImageView) view.findViewById(R.id.check_box);
        }

        /**
         * Sets only heights; onBindViewHolder sets the widths for each item.
         */
        public void setImageHeight(int height) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
            layoutParams = overlayView.getLayoutParams();
            layoutParams.height = height;
            overlayView.setLayoutParams(layoutParams);
        }
    }
}
