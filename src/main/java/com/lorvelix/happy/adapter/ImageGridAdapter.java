/*
 * Feeds a RecyclerView grid of local image files, each shown in a bare center-cropped ImageView
 * that Universal Image Loader fills from the file path. replaceItems swaps the list and stores one
 * width-to-height ratio per item. aspectRatioForIndex hands those ratios to a size calculator that
 * lays out the grid. Taps on an image go to the listener set by setListener, along with the
 * position and item.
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
import com.lorvelix.happy.ui.view.BaseStubLinearLayout;
import com.lorvelix.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements com.lorvelix.happy.ui.view.greedo.SizeCalculator.SizeCalculatorDelegate{


    private static final String TAG = ImageGridAdapter.class.getSimpleName();
    /**
     * Owned by the adapter: replaceItems copies into it and does not keep the caller's list.
     */
    private List<ItemKey> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private BaseStubLinearLayout.OnItemClickListener listener;
    /**
     * Built once and shared by every bind. It caches in memory and on disk, honours EXIF
     * orientation, decodes to RGB_565 with a 500 ms fade-in, and shows a stub drawable while
     * loading.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Stays null until the first replaceItems call; each call fills it for its list.
     */
    private double[] aspectRatios = null;

    public ImageGridAdapter(Context context) {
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
     * Does not notify the RecyclerView, so the caller has to trigger the refresh after this
     * returns.
     */
    public void replaceItems(List<ItemKey> items) {
        this.items.clear();
        this.items.addAll(items);
        // aspect ratios are computed again for each list
        aspectRatios = new double[this.items.size()];
        for(int i=0;i<this.items.size();i++){
            // The cast to double comes before the division so the ratio keeps its fraction: a
            // 1920x1080 image gives 1.777..., where integer division would give 1.
            aspectRatios[i] = (double)this.items.get(i).size.width/this.items.get(i).size.height;
        }
    }


    /**
     * Maps a position into the item range by remainder; for example, position 7 with 5 items reads
     * item 2.
     */
    private int wrapPosition(int position){
        return position%items.size();
    };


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

        // getItem returns null only for an empty list, and in that case nothing is bound.
        final ItemKey item = getItem(wrapPosition(position));

        if (item != null) {
            ImageViewHolder holder = (ImageViewHolder) h;
            Logger.info(TAG, "path >>> " + item.engine.key);
            ImageLoader.getInstance().displayImage("file://" + item.engine.key, holder.imageView, displayOptions);
            // A new click listener is set on every bind because holders are reused; it captures
            // this bind's position and item.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // MATCH_PARENT in both directions makes the image fill whatever cell size the parent
        // layout gives it.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return new ImageViewHolder(imageView);
    }


    public void setListener(BaseStubLinearLayout.OnItemClickListener listener) {
        this.listener = listener;
    }


    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view;
        }

    }

    @Override
    public double aspectRatioForIndex(int position) {
        // Positions at or past the item count get a square ratio of 1. Other positions read the
        // ratio stored when the current list arrived.
        if(position>=getItemCount()){
            return 1;
        }else{
            return aspectRatios[wrapPosition(position)];
        }
    }
}
