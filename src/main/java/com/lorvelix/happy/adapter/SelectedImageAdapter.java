/*
 * Shows the images picked so far in a horizontal row, each sized to its aspect ratio at the height
 * its inflated layout gives. Callers change the list through replaceItems, addItem and removeItem,
 * none of which notify the RecyclerView. A tap reports the holder's current position, so clicks
 * stay correct after items are added or removed without a rebind.
 */
package com.lorvelix.happy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.model.ItemKey;
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.happy.ui.view.HorizontalImageItemView;
import com.lorvelix.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = SelectedImageAdapter.class.getSimpleName();
    private List<ItemKey> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private BaseStubLinearLayout.OnItemClickListener listener;

    public SelectedImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }


    public void replaceItems(List<ItemKey> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Appends at the end without notifying the RecyclerView; the caller must do that.
     */
    public void addItem(ItemKey item) {
        this.items.add(item);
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

        final ImageViewHolder holder = (ImageViewHolder) h;
        final ItemKey item = getItem(position);

        if (item != null) {

            // width follows the image's aspect ratio at the fixed height
            float aspect = (float) item.size.width / item.size.height;

            Logger.info(TAG, "aspect:" + aspect);
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();

            // Uses the height from the inflated layout's params: a 300x600 portrait image at a 200
            // px height gets an aspect of 0.5 and a width of 100 px.
            layoutParams.width = (int) (aspect * layoutParams.height);

            Logger.info(TAG, "width:" + layoutParams.width + ";height:" + layoutParams.height);

            holder.imageView.setLayoutParams(layoutParams);
            // A flat grey placeholder replaces whatever a recycled view last showed until the file
            // finishes loading.
            holder.imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#f5f5f5")));
            // No display options are passed, so the loader's defaults apply here, unlike in the
            // other image adapters.
            ImageLoader.getInstance().displayImage("file://" + item.engine.key, holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an item, as during a
                    // removal, so the click is dropped.
                    if (listener != null && current != RecyclerView.NO_POSITION) {
                        // Reports the position read at click time, not the one captured at bind time.
                        listener.onItemClick(current, item);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.image_select_bottom_item, parent, false));
    }


    public void setListener(BaseStubLinearLayout.OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private HorizontalImageItemView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (HorizontalImageItemView) view.findViewById(R.id.image_view);
        }
    }

    /**
     * By List.remove semantics, this removes the first element equal to the given key; a key not
     * in the list changes nothing.
     */
    public void removeItem(ItemKey imageItem) {
        items.remove(imageItem);
    }


}
