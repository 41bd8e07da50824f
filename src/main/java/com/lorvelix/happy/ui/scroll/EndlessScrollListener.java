package com.lorvelix.happy.ui.scroll;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.lorvelix.happy.ui.view.greedo.GreedoLayoutManager;

/**
 * An implementation of RecyclerView.OnScrollListener which implements
 * ScrollCallback for detecting change of scroll positions and reaching
 * bottom event.
 */
public abstract class EndlessScrollListener<T> extends RecyclerView.OnScrollListener implements ScrollCallback<T> {

    // The last visible position of the last item displaying in screen
    private int lastVisiblePosition;
    // An array to save the positions of last item in every columns. It is used by StaggeredGridLayoutManager only.
    private int[] spanLastPositions;
    // Type of the LayoutManager, detected on the first scroll
    protected LayoutType layoutType;
    // Scroll state of list
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    // Last horizontal scroll delta
    private int dx;
    // Global scroll y
    private int totalDy;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.dx = dx;
        // Accumulated over the listener's lifetime and never reset, so it drifts if the list is
        // reloaded or the listener is reused.
        this.totalDy += dy;
        onScrollPositions(scrollState, this.dx, totalDy);

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The layout type is detected once and cached. A LayoutManager swapped in later is not
        // re-detected.
        if (layoutType == null) {
            if (lm instanceof LinearLayoutManager) {
                layoutType = LayoutType.LINEAR_LAYOUT;
            } else if (lm instanceof GridLayoutManager) {
                layoutType = LayoutType.GRID_LAYOUT;
            } else if (lm instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutType.STAGGERED_GRID_LAYOUT;
            } else if (lm instanceof GreedoLayoutManager) {
                layoutType = LayoutType.GREEDO_GRID_LAYOUT;
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are " +
                        "LinearLayoutManager, GridLayoutManager , StaggeredGridLayoutManager " +
                        "and GreedoLayoutManager");
            }
        }
        switch (layoutType) {
            case LINEAR_LAYOUT:
                lastVisiblePosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                break;
            case GRID_LAYOUT:
                lastVisiblePosition = ((GridLayoutManager) lm).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID_LAYOUT:
                StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;
                // Sized from the span count at the first scroll. The same array is reused after
                // that.
                if (spanLastPositions == null) {
                    spanLastPositions = new int[sglm.getSpanCount()];
                }
                sglm.findLastVisibleItemPositions(spanLastPositions);
                lastVisiblePosition = findMaxPosition(spanLastPositions);
                break;
            case GREEDO_GRID_LAYOUT:
                int childCount = lm.getChildCount();
                if (childCount > 0) {
                    lastVisiblePosition = lm.getPosition(lm.getChildAt(childCount - 1));
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        // This is the index of the last item. With 20 items it is 19, and the bottom is reported
        // once the last visible position reaches 19.
        int totalItemCount = layoutManager.getItemCount() - 1;

        // If the last visible row is the last row of data, notify the caller.
        if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= totalItemCount) {
            onReachBottom();
        }
    }

    /**
     * positions must be non-empty. Each entry is that span's last visible position.
     */
    private int findMaxPosition(int[] positions) {
        int max = positions[0];
        for (int number : positions) {
            max = number > max ? number : max;
        }
        return max;
    }

    /**
     * The layout type of RecyclerView
     */
    public enum LayoutType {
        LINEAR_LAYOUT,
        GRID_LAYOUT,
        STAGGERED_GRID_LAYOUT,
        GREEDO_GRID_LAYOUT,
    }
}
