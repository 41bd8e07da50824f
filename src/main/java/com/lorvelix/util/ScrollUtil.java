/*
 * Reports whether a list, recycler or scroll view is showing its very top, checking each supported
 * widget through its own API. Any other view type gives false.
 */
package com.lorvelix.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class ScrollUtil {

	public static boolean isScrolledToTop(View view) {
		boolean ret = false;
		if (view instanceof AbsListView) {
			AbsListView lv = null;
			try {
				lv = (AbsListView) view;
			} catch (Exception e) {
				return false;
			}
			// An empty list counts as at the top. Otherwise the first item must be visible, and
			// its view must not sit above the list's top edge.
			if (lv.getCount() == 0) {
				ret = true;
			} else if (lv.getFirstVisiblePosition() == 0
					&& lv.getChildAt(0) != null
					&& lv.getChildAt(0).getTop() >= 0) {
				ret = true;
			}
		} else if (view instanceof RecyclerView) {
			RecyclerView rv = null;
			try{
				rv = (RecyclerView) view;
			}catch(Exception e){
				return false;
			}
			RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager != null) {
                int firstVisiblePosition = 0;
				// No items counts as at the top; a missing layout manager gives false.
				if (layoutManager.getItemCount() == 0) {
					return true;
				}
				// GridLayoutManager extends LinearLayoutManager, so both checks reach the same
				// method. Managers of other kinds keep position 0 and rely on the child check
				// alone.
				if (layoutManager instanceof LinearLayoutManager) {
					firstVisiblePosition = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
				}
				if (layoutManager instanceof GridLayoutManager) {
					firstVisiblePosition = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
				}
				if (layoutManager instanceof StaggeredGridLayoutManager) {
					// Staggered layouts report one first-visible position per span, and the
					// smallest one counts: spans at [0, 3] give 0.
					int[] columns = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
					((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions(columns);
					firstVisiblePosition = minValue(columns);
				}
				if (firstVisiblePosition == 0 && rv.getChildAt(0) != null
						&& rv.getChildAt(0).getTop() >= 0) {
					ret = true;
				}
            }
		}else if (view instanceof ScrollView) {
			final ScrollView scrollView = (ScrollView) view;
			if (scrollView.getScrollY() == 0) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Expects a non-empty array, which a span count of at least one provides.
	 */
	private static int minValue(int[] array){
		int minValue = array[0];
		for (int i : array) {
			minValue = i < minValue ? i : minValue;
		}
		return minValue;
	}
}
