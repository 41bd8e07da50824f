/*
 * Holds image loaders and two loading flags for list scrolling, gives empty bodies to both
 * ScrollCallback methods, and passes every scroll state change on to EndlessScrollListener, so its
 * bottom detection still runs even though onReachBottom here does nothing.
 */
package com.lorvelix.happy.ui.scroll;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A ScrollListener which holds image loaders for use during scrolling
 */
public class ImageLoadingScrollListener<T> extends EndlessScrollListener<T> {

    private final boolean loadOnIdle;
    private final boolean loadOnFling;
    private ImageLoader[] imageLoaders;

    public ImageLoadingScrollListener(boolean loadOnIdle, boolean loadOnFling, ImageLoader... imageLoaders) {
        this.imageLoaders = imageLoaders;
        this.loadOnIdle = loadOnIdle;
        this.loadOnFling = loadOnFling;
    }

    @Override
    public void onScrollPositions(int scrollState, int deltaX, int deltaY) {

    }

    @Override
    public void onReachBottom() {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            if (imageLoaders != null) {
            }

        super.onScrollStateChanged(recyclerView, newState);
    }
}
