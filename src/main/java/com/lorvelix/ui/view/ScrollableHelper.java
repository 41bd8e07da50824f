package com.lorvelix.ui.view;

import android.view.View;

/**
 * Knows the inner scrollable view of the page ScrollableLayout currently shows.
 */
public class ScrollableHelper {
    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    /**
     * True when the current page's list cannot scroll further up, or there is no list.
     */
    public boolean isTop() {
        View view = currentContainer != null ? currentContainer.getScrollableView() : null;
        return view == null || !view.canScrollVertically(-1);
    }

    public interface ScrollableContainer {
        View getScrollableView();
    }
}
