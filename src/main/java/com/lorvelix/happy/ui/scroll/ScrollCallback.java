/*
 * Callbacks that a scroll listener fires on position changes and when the end of the list is
 * reached.
 */
package com.lorvelix.happy.ui.scroll;

/**
 * Paging callback interface
 */
public interface ScrollCallback<T> {

    void onScrollPositions(int scrollState, int deltaX, int deltaY);

    void onReachBottom();
}
