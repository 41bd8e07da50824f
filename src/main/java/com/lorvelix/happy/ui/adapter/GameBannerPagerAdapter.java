/*
 * Supplies banner pages for a ViewPager, all built from one item layout. Page 0 shows a fixed
 * background image with its cover view hidden. Pages 1 and 2 keep their image views in fields, and
 * loadAvatars fills those views with images built from the two stored avatar paths. Every
 * instantiateItem call reloads each avatar view held so far.
 */
package com.lorvelix.happy.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameBannerPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * getCount returns this value, which starts at 1.
     */
    private int pageCount = 1;
    ImageView leftAvatar;
    ImageView rightAvatar;

    private String firstAvatarUrl;
    private String secondAvatarUrl;

    public GameBannerPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_home_banner, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_avatar);
        View coverView = view.findViewById(R.id.iv_bg);
        if (position == 0){
            imageView.setImageResource(R.drawable.me_bg_top);
            ViewUtils.hide(coverView);
        }
        if (position == 1){
            this.leftAvatar = imageView;
        }
        if (position == 2){
            this.rightAvatar = imageView;
        }
        // Runs after every page is created, so an avatar view kept from an earlier page is loaded
        // again.
        loadAvatars();
        container.addView(view);
        return view;
    }

    private void loadAvatars() {
        // Each field stays null until its page has been created, and these checks skip a view that
        // has not been built yet.
        if (leftAvatar != null){
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(firstAvatarUrl,"avatar"),leftAvatar);
        }
        if (rightAvatar != null){
            ImageLoader.getInstance().displayImage(MediaFileEngine.getDownloadUrl(secondAvatarUrl,"avatar"),rightAvatar);
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
