// Replacement for the wheel widget library's TosGallery (outside code no registry serves): a
// vertical list of the adapter's item views that scrolls by drag and fling, always comes to rest
// with one item in the middle slot, and reports that item as the selection.
package com.lee.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

public class TosGallery extends TosAdapterView<SpinnerAdapter> {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Scroller mScroller;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };
    private SpinnerAdapter mAdapter;
    private VelocityTracker mVelocityTracker;
    private boolean mTouching;
    private float mLastY;
    /**
     * Item height in pixels, taken from the first item view once measured.
     */
    protected int mItemHeight;
    /**
     * How far, in pixels, the list is scrolled: position p sits in the middle slot at p * mItemHeight.
     */
    private int mScrollOffset;

    public TosGallery(Context context) {
        this(context, null);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillChildren();
    }

    /**
     * Puts the item at position in the middle slot; reported once the wheel is laid out.
     */
    public void setSelection(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        mScroller.forceFinished(true);
        mSelectedPosition = position;
        mScrollOffset = position * mItemHeight;
        requestLayout();
        invalidate();
    }

    private void fillChildren() {
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, i, params, true);
        }
        mScroller.forceFinished(true);
        mSelectedPosition = count == 0 ? -1 : Math.min(Math.max(mSelectedPosition, 0), count - 1);
        mScrollOffset = Math.max(mSelectedPosition, 0) * mItemHeight;
        requestLayout();
        invalidate();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int childrenWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, params.width),
                    getChildMeasureSpec(unspecified, 0, params.height));
            childrenWidth = Math.max(childrenWidth, child.getMeasuredWidth());
        }
        int itemHeight = getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight();
        if (itemHeight != mItemHeight) {
            mItemHeight = itemHeight;
            if (!mTouching) {
                mScroller.forceFinished(true);
                mScrollOffset = Math.max(mSelectedPosition, 0) * mItemHeight;
            }
        }
        setMeasuredDimension(resolveSize(childrenWidth + horizontalPadding, widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
        checkSelectionChanged();
    }

    private void layoutChildren() {
        int top = (getHeight() - mItemHeight) / 2 - mScrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += mItemHeight;
        }
    }

    private int maxScrollOffset() {
        return Math.max(getChildCount() - 1, 0) * mItemHeight;
    }

    private void scrollToOffset(int offset) {
        mScrollOffset = Math.min(Math.max(offset, 0), maxScrollOffset());
        layoutChildren();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItemHeight == 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mTouching = true;
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (mLastY - event.getY());
                if (dy != 0) {
                    scrollToOffset(mScrollOffset + dy);
                    mLastY -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                endTouch();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mScroller.fling(0, mScrollOffset, 0, -velocity, 0, 0, 0, maxScrollOffset());
                    invalidate();
                } else {
                    snap();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                snap();
                break;
        }
        return true;
    }

    private void endTouch() {
        mTouching = false;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollToOffset(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                snap();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Scrolls to the nearest item; once resting on it, that item becomes the selection.
     */
    private void snap() {
        int target = Math.round((float) mScrollOffset / mItemHeight) * mItemHeight;
        if (target != mScrollOffset) {
            mScroller.startScroll(0, mScrollOffset, 0, target - mScrollOffset);
            invalidate();
        } else {
            mSelectedPosition = mScrollOffset / mItemHeight;
            checkSelectionChanged();
        }
    }
}
