/*
 * Shows a list of image paths or URLs in a swipeable pager, with a "current / total" title and an
 * optional delete action. start launches it for a result with the list, the start index and the
 * delete flag. The adapter holds the same list as imageUrls, so removing an entry there shrinks
 * the pager. remainingImages mirrors the same entries and is returned under "imgs" when the screen
 * closes through the exit button, the back key or deletion of the last image.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.phoneview.HackyViewPager;
import com.lorvelix.happy.ui.view.phoneview.PhotoView;
import com.lorvelix.happy.ui.view.phoneview.PhotoViewAttacher;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends QDActivity implements View.OnClickListener {

    private TextView titleView;
    private View navBar;
    private HackyViewPager viewPager;
    /**
     * Replaced in initData by the intent's list, which the adapter then holds by reference.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * A copy of the list, shortened at the same index on each delete. Its size is the title's
     * total, and it is the list returned as the result.
     */
    private List<String> remainingImages = new ArrayList<>();
    private View deleteButton;
    private int currentPos;
    private Dialog dialog;
    private boolean[] enabledFlags;
    private ImagePagerAdapter adapter;
    private boolean deleteEnabled;

    /**
     * Only logs a warning when the list is null or empty, so the screen never opens with zero
     * images.
     */
    public static void start(Activity activity, ArrayList<String> list, int currentPos, boolean enableDelete, int requestCode) {
        if (list != null && list.size() > 0) {
            Intent it = new Intent(activity, ImagePreviewActivity.class);
            it.putStringArrayListExtra("imgs", list);
            it.putExtra("current_pos", currentPos);
            it.putExtra("enable_delete", enableDelete);
            activity.startActivityForResult(it, requestCode);
        } else {
            Log.w("ImagePreviewActivity", "start: image is empty.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture_preview);
        mTintManager.setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();

        initViews();
        initData();
        // Placed after initData, because that is where the flag is read.
        deleteButton.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
    }


    private void initViews() {
        navBar = findViewById(R.id.fl_nav_bar);
        deleteButton = findViewById(R.id.btn_delete);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        deleteButton.setOnClickListener(this);
    }

    private void initData() {
        currentPos = getIntent().getIntExtra("current_pos", 0);
        imageUrls = getIntent().getStringArrayListExtra("imgs");
        // Defaults to true when the extra is absent.
        deleteEnabled = getIntent().getBooleanExtra("enable_delete", true);
        remainingImages.addAll(imageUrls);

        enabledFlags = new boolean[imageUrls.size()];
        for (int i = 0; i < imageUrls.size(); i++) {
            enabledFlags[i] = true;
        }

        viewPager.setOnPageChangeListener(pageChangeListener);
        adapter = new ImagePagerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
        updateTitle(currentPos);
        viewPager.setCurrentItem(currentPos);
    }

    private void updateTitle(int currentPos) {
        // Shows a 1-based index over the remaining count. For example, index 2 of 5 images reads
        // "3 / 5".
        titleView.setText(String.valueOf(currentPos + 1) + " / " + remainingImages.size());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press and leaves repeats to the default handling. Back always
        // returns the remaining list with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finishWithResult();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pos) {
            updateTitle(pos);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finishWithResult();
                finish();
                break;
            case R.id.btn_delete:
                List<String> itemList = new ArrayList<>();
                itemList.add(getString(R.string.str_delete));
                itemList.add(getResources().getString(R.string.str_cancel));
                // The list holds Delete and then Cancel, and a click deletes only when the item id
                // is 0.
                dialog = DialogUtils.generateListDialog(this, itemList, getString(R.string.str_delete_photo), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (id == 0) {
                            deleteCurrentImage();
                            // Refreshes the title from the pager's index after the removal.
                            updateTitle(viewPager.getCurrentItem());
                        }
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }
    }

    private void deleteCurrentImage() {
        // The index of the visible page, used for both lists so that they stay aligned.
        int current = viewPager.getCurrentItem();

        imageUrls.remove(current);
        remainingImages.remove(current);
        // All page views are dropped. Because getItemPosition returns POSITION_NONE,
        // notifyDataSetChanged then rebuilds every page from the shortened list.
        viewPager.removeAllViews();
        adapter.removeItem(current);
        adapter.notifyDataSetChanged();

        // Deleting the last image closes the screen with an empty result list.
        if (imageUrls.size() == 0){
            finishWithResult();
        }

        ToastHelper.showSuccessToast(this,getString(R.string.str_successfully_delete),0);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The cast holds because remainingImages was created as an ArrayList.
        data.putStringArrayListExtra("imgs", (ArrayList<String>) remainingImages);
        setResult(Activity.RESULT_OK, data);
        finish();
        // Replaces the closing animation with no enter animation and a bottom-out exit.
        overridePendingTransition(0, R.anim.ani_bottom_out);
    }

    private void loadImage(final String url, final PhotoView iv) {
        ImageLoader.getInstance().displayImage(url, iv, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(final String url, final View view, FailReason failReason) {
                super.onLoadingFailed(url, view, failReason);
                // The failure toast is posted to the UI thread using the view's context.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showErrorToast(view.getContext(), getString(R.string.str_loading_failed), 0);
                    }
                });
            }
        });
    }

    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View arg0, float arg1, float arg2) {
        }
    };

    class ImagePagerAdapter extends PagerAdapter {
        /**
         * Overwritten by the constructor with the caller's list, so changes to that list change
         * getCount.
         */
        private List<String> images = new ArrayList<String>();
        private LayoutInflater inflater;
        private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();

        public ImagePagerAdapter(List<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager treat every page as gone on notifyDataSetChanged, so a deletion
            // redraws all pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The page view is the object returned by instantiateItem, so it is removed directly.
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_pager_image_normal, container, false);
            PhotoView img = (PhotoView) view.findViewById(R.id.image);
            img.setOnPhotoTapListener(photoTapListener);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String url = images.get(position);
            if (url.startsWith("/")) {
                url = "file://" + url;
            }
            loadImage(url, img);

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void removeItem(int position){
            // Removal is guarded by the list size.
            if (position + 1 <= mImageViews.size()) {
                mImageViews.remove(position);
            }
        }
    }
}
