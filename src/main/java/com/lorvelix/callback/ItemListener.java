/*
 * Declares callbacks fired when a LazyInflateView item is added or removed.
 */
package com.lorvelix.callback;

import com.lorvelix.ui.base.LazyInflateView;

public interface ItemListener {
    void onItemAdded(LazyInflateView view);
    void onItemRemoved(LazyInflateView view);
}
