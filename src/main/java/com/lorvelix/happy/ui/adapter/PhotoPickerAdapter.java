/*
 * Backs a photo-picker grid of square cells, each a third of the usable screen width. The first
 * cell is drawn as a camera button, and selected cells show a mark. Selection lives in the public
 * selectedPhotos list, which callers manage. When a selected photo has no square file yet, getView
 * submits a CropTask to a two-thread pool; the task decodes the original, crops it to 720 by 720
 * using the photo's rotation and saves it under the square name. Each image loads from the
 * thumbnail, the square file or the original, whichever exists first.
 */
package com.lorvelix.happy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoPickerAdapter extends BaseAdapter {

    private Context context;

    private List<ImageInfo> photos = new ArrayList<ImageInfo>();

    private boolean multiSelect = false;

    /**
     * With two threads, at most two crops run at once and later tasks wait in the queue.
     */
    private ExecutorService cropExecutor = Executors.newFixedThreadPool(2);

    /**
     * Membership is checked with indexOf, so it follows ImageInfo.equals.
     */
    public ArrayList<ImageInfo> selectedPhotos = new ArrayList<ImageInfo>();

    public PhotoPickerAdapter(Context context, List<ImageInfo> photos) {
        this.context = context;
        // Copies the given photos, so the adapter owns its list.
        this.photos.clear();
        this.photos.addAll(photos);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.picker_photo_grid_item, viewGroup, false);
        }

        PhotoViewHolder holder;
        if (view.getTag() != null) {
            holder = (PhotoViewHolder) view.getTag();
        } else {
            Log.d("SelectPicsAdapter", "getView: new view holder....");
            holder = new PhotoViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.picker_photo_grid_item_img);
            holder.selectedMark = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(holder);

            // The cell size is computed only when a holder is first made, once per new row view.
            // For example, if the screen is 1080 px wide and dipToPx gives 114 px for 38 dp, each
            // side is (1080 - 114) / 3 = 322 px.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = display.getWidth();
            int padding = DisplayUtils.dipToPx(context, 38.0F);
            int imageWidth = screenWidth - padding;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = imageWidth / 3;
            params.height = imageWidth / 3;
            holder.image.setMaxWidth(params.width);
            holder.image.setMaxHeight(params.height);
        }

        final ImageInfo photo = photos.get(i);
        if (photo.mSquareName == null) {
            // The square name is derived once from the file name and stored on the photo, so later
            // binds and CropTask use the same path.
            photo.mSquareName = ImageInfo.generateSquareName(photo.mFilename);
        }

        Log.d("SelectPicsAdapter", "getView: " + photo.toString());
        if (selectedPhotos.indexOf(photo) >= 0) {
            holder.selectedMark.setVisibility(View.VISIBLE);
            File file = new File(photo.mSquareName);
            // Each bind of a selected photo whose square file is still missing submits another
            // task, until a crop has saved the file.
            if (!file.exists()) {
                Log.d("SelectPicsAdapter", "getView: do crop image for " + photo.mFilename);
                cropExecutor.submit(new CropTask(photo));
            }
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        // The image view's tag holds the file name last loaded into it, so a recycled cell already
        // showing this photo skips the reload.
        if (holder.image.getTag() == null || !photo.mFilename.equals(holder.image.getTag())) {
            holder.image.setImageBitmap(null);
            // Rotation is reset before loading because loadImage sets it only when it is nonzero,
            // and a recycled cell may keep an earlier photo's angle.
            holder.image.setRotation(0);
            // Index 0 always shows the camera icon, yet its entry is still read above, so the list
            // must hold an entry there with a file name.
            if (i == 0) {
                holder.image.setImageResource(R.drawable.publish_btn_camera);
            } else {
                if (!TextUtils.isEmpty(photo.mThumbnailName) && new File(photo.mThumbnailName).exists()) {
                    loadImage(photo.mRotation, "file://" + photo.mThumbnailName, holder.image);

                } else if (!TextUtils.isEmpty(photo.mSquareName) && new File(photo.mSquareName).exists()) {
                    loadImage(photo.mRotation, "file://" + photo.mSquareName, holder.image);
                } else {
                    loadImage(photo.mRotation, "file://" + photo.mFilename, holder.image);
                }
            }
            holder.image.setTag(photo.mFilename);
        }

        return view;
    }

    /**
     * Rotation is applied to the view, not the bitmap; a value of 0 leaves whatever rotation was
     * set before.
     */
    private void loadImage(int rotation, String url, ImageView imageView) {
        if (rotation != 0) {
            imageView.setRotation(rotation);
        }
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public void setPhotos(List<ImageInfo> photoInfoList) {
        this.photos.clear();
        this.photos.addAll(photoInfoList);
        notifyDataSetChanged();
    }

    public void addPhotos(List<ImageInfo> photoInfoList) {
        this.photos.addAll(photoInfoList);
        notifyDataSetChanged();
    }

    public void addPhoto(ImageInfo photoInfo) {
        this.photos.add(photoInfo);
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so the grid redraws only on a later notify.
     */
    public void clearPhotos() {
        this.photos.clear();
    }

    @Override
    public int getCount() {
        return this.photos.size();
    }

    @Override
    public Object getItem(int i) {
        return getPhoto(i);
    }

    public ImageInfo getPhoto(int index) {
        return photos.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class PhotoViewHolder {
        ImageView image;
        ImageView selectedMark;
    }

    class CropTask implements Runnable {

        ImageInfo photo;

        public CropTask(ImageInfo photo) {
            this.photo = photo;
        }

        @Override
        public void run() {
            cropPhoto(photo);
        }
    }

    /**
     * Runs on a pool thread. A null crop returns without saving, and any exception is printed, the
     * bitmaps are recycled and nothing is saved. On success the 720 by 720 result is saved to
     * mSquareName.
     */
    public void cropPhoto(ImageInfo photo) {
        Bitmap bitmap = null, newImage = null;
        try {
            bitmap = BitmapFactory.decodeFile(photo.mFilename);
            newImage = AvatarLoader.cropBitmap(bitmap, 720, 720, photo.mRotation);
            if (newImage == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bitmap != null) bitmap.recycle();
            if (newImage != null) newImage.recycle();
            return;
        }
        AvatarLoader.saveBitmap(newImage, photo.mSquareName);
    }
}
