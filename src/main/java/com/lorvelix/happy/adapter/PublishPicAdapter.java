/*
 * Shows the images picked for publishing, plus a trailing cell that opens the picker while there
 * is room. The images list is the one passed in, held by reference, so images the activity adds
 * show up once the RecyclerView is notified. Tapping an image opens a preview of all images at
 * that index, and tapping the add cell calls back into the activity.
 */
package com.lorvelix.happy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ImagePreviewActivity;
import com.lorvelix.happy.ui.activity.PublishGoodsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PublishPicAdapter extends RecyclerView.Adapter<PublishPicAdapter.PicViewHolder> {
    private PublishGoodsActivity activity;
    private ArrayList<ImageInfo> images;

    public PublishPicAdapter(PublishGoodsActivity activity, ArrayList<ImageInfo> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public PicViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.item_publish_selected_pics, parent, false);
        return new PicViewHolder(v);
    }

    public void bindHolder(final PicViewHolder holder, int position) {
        // Positions past the last image are the add cell.
        if (position < images.size()) {
            ImageInfo image = images.get(position);
            String url = image.mSquareName;
            ImageLoader.getInstance().displayImage(url, holder.picView);
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> images = new ArrayList<>();
                    for (ImageInfo image : PublishPicAdapter.this.images) {
                        images.add(image.mSquareName);
                    }
                    // Reads the holder's position at tap time, not the position it had when bound.
                    int position = holder.getAdapterPosition();
                    // The preview gets the square name of every image, not only of the tapped one.
                    ImagePreviewActivity.start(activity, images, position,
                            true, 4003);
                }
            });
        } else {
            // trailing "add" cell
            holder.picView.setImageResource(R.drawable.publish_btn_add);
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.openPicturePicker();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // At most 9 cells. With 3 images there are 4, the last being the add cell. With 9 or more
        // images there are 9 cells and no add cell, so only the first 9 images are shown.
        return images.size() < 9 ? images.size() + 1 : 9;
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView picView;

        public PicViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
