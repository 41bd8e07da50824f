package com.lorvelix.ui.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Views removed from a RecyclingPagerAdapter, kept per view type for reuse. A view is handed back
 * for the position it last showed when possible, otherwise any view of the type.
 */
public class RecycleBin {
    private SparseArray<View>[] scrapViews;

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
    }

    public View get(int position, int viewType) {
        SparseArray<View> scrap = scrapViews[viewType];
        int index = scrap.indexOfKey(position);
        if (index < 0) {
            index = scrap.size() - 1;
        }
        if (index < 0) {
            return null;
        }
        View view = scrap.valueAt(index);
        scrap.removeAt(index);
        return view;
    }

    public void put(View view, int position, int viewType) {
        scrapViews[viewType].put(position, view);
    }

    public void clear() {
        for (SparseArray<View> scrap : scrapViews) {
            scrap.clear();
        }
    }
}
