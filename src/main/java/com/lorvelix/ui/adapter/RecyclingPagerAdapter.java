/*
 * Base pager adapter that serves plain views instead of fragments and hands views removed from the
 * pager to a RecycleBin. It passes a stored view of the same type back to getView when a page is
 * built again. Subclasses supply getView and, if needed, view types.
 */
package com.lorvelix.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final RecycleBin recycler;

	public RecyclingPagerAdapter() {
		this(new RecycleBin());
	}

	RecyclingPagerAdapter(RecycleBin recycleBin) {
		this.recycler = recycleBin;
		// This runs during construction, before a subclass's own fields are set, so an override of
		// getViewTypeCount should not rely on them.
		recycler.setViewTypeCount(getViewTypeCount());
	}

	@Override
	public void notifyDataSetChanged() {
		// Stored views are dropped first, so after a data change no page is built from a view of
		// the old data.
		recycler.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		int viewType = getItemViewType(position);
		View view = null;

		// A view type of -1 opts a position out of recycling: getView then always receives null
		// and the view is never stored on destroy.
		if (viewType != -1) {
			view = recycler.get(position, viewType);
		}

		view = getView(position, view, container);

		container.addView(view);

		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;

		container.removeView(view);

		int viewType = getItemViewType(position);
		if (viewType != -1) {
			recycler.put(view, position, viewType);
		}
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// The view itself is the page key that instantiateItem returns, so identity is enough.
		return view == object;
	}

    /**
     * 需要复用的view类型
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View getView(int position, View view, ViewGroup container);
}
