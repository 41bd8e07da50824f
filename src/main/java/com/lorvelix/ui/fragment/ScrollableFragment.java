/*
 * Combines LazyFragment's deferred loading with the ScrollableContainer contract, adding nothing.
 */
package com.lorvelix.ui.fragment;

import com.lorvelix.ui.view.ScrollableHelper;

public abstract class ScrollableFragment extends LazyFragment implements ScrollableHelper.ScrollableContainer {
}
