// Replacement for the wheel widget library's TosAdapterView (outside code no registry serves): the
// adapter-view base that keeps the selected position and reports it to an item-selected listener.
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Adapter;

public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Item-selected listener: onItemSelected is told the newly selected item, onNothingSelected
     * that nothing is selected (the adapter became empty).
     */
    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    protected int mSelectedPosition = -1;
    private int mOldSelectedPosition = -1;
    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Reports the selection when it differs from the one reported last; the item view of position
     * p is child p.
     */
    protected void checkSelectionChanged() {
        if (mSelectedPosition == mOldSelectedPosition) {
            return;
        }
        mOldSelectedPosition = mSelectedPosition;
        if (mOnItemSelectedListener == null) {
            return;
        }
        if (mSelectedPosition >= 0) {
            mOnItemSelectedListener.onItemSelected(this, getChildAt(mSelectedPosition), mSelectedPosition,
                    getAdapter().getItemId(mSelectedPosition));
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }
}
