// Replacement for the wheel widget library's TosAdapterView (outside code no registry serves; the
// short member names f and a(...) are the ones the app calls): the adapter-view base that keeps
// the selected position and reports it to an item-selected listener.
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Adapter;

public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Item-selected listener: the first a(...) is told the newly selected item, the second that
     * nothing is selected (the adapter became empty).
     */
    public interface f {
        void a(TosAdapterView<?> parent, View view, int position, long id);

        void a(TosAdapterView<?> parent);
    }

    protected int mSelectedPosition = -1;
    private int mOldSelectedPosition = -1;
    private f mOnItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public void setOnItemSelectedListener(f listener) {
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
            mOnItemSelectedListener.a(this, getChildAt(mSelectedPosition), mSelectedPosition,
                    getAdapter().getItemId(mSelectedPosition));
        } else {
            mOnItemSelectedListener.a(this);
        }
    }
}
