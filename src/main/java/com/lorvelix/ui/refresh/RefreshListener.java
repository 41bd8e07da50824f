/*
 * Callback the layout calls when a release past the threshold starts a refresh.
 */
package com.lorvelix.ui.refresh;

public interface RefreshListener {
    void onRefresh();
}
