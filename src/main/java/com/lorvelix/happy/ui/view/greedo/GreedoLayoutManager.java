package com.lorvelix.happy.ui.view.greedo;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vertically scrolling LayoutManager that lays out rows of images sized by a SizeCalculator.
 * Only the rows that intersect the visible area are attached; the layout is kept as the first
 * visible row and the offset of its top.
 */
public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    private final SizeCalculator sizeCalculator;
    private final Rect decorInsets = new Rect();
    private int firstVisibleRow = 0;
    private int firstRowOffset = 0;
    private int pendingScrollPosition = RecyclerView.NO_POSITION;

    public GreedoLayoutManager(SizeCalculator.SizeCalculatorDelegate delegate) {
        sizeCalculator = new SizeCalculator(delegate);
    }

    public void setMaxRowHeight(int maxRowHeight) {
        sizeCalculator.setMaxRowHeight(maxRowHeight);
        requestLayout();
    }

    public void setColumnCount(int columnCount) {
        sizeCalculator.setColumnCount(columnCount);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lets a wrap_content RecyclerView take the height of the rows laid out.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount == 0) {
            return;
        }
        sizeCalculator.setContentWidth(getWidth() - getPaddingLeft() - getPaddingRight());
        if (pendingScrollPosition != RecyclerView.NO_POSITION) {
            firstVisibleRow = sizeCalculator.getRowForChildPosition(Math.min(pendingScrollPosition, itemCount - 1));
            firstRowOffset = 0;
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }
        int lastRow = sizeCalculator.getRowForChildPosition(itemCount - 1);
        if (firstVisibleRow > lastRow) {
            firstVisibleRow = lastRow;
            firstRowOffset = 0;
        }
        int top = getPaddingTop() + firstRowOffset;
        int bottom = getHeight() - getPaddingBottom();
        for (int row = firstVisibleRow; row <= lastRow && top < bottom; row++) {
            top += layoutRow(row, top, false, recycler);
        }
        // Rows moved up when the data shrank or the list was scrolled near its end, so no gap
        // stays below the last row.
        if (top < bottom) {
            scrollVerticallyBy(top - bottom, recycler, state);
        }
    }

    /**
     * Adds the views of one row with its top at top, before the attached views when atStart.
     * Returns the row height.
     */
    private int layoutRow(int row, int top, boolean atStart, RecyclerView.Recycler recycler) {
        int itemCount = getItemCount();
        int first = sizeCalculator.getFirstChildPositionForRow(row);
        int left = getPaddingLeft();
        int height = 0;
        int index = 0;
        for (int position = first; position < itemCount && sizeCalculator.getRowForChildPosition(position) == row; position++) {
            Size size = sizeCalculator.sizeForChildAtPosition(position, itemCount);
            View view = recycler.getViewForPosition(position);
            if (atStart) {
                addView(view, index++);
            } else {
                addView(view);
            }
            // Decorations are taken out of the cell, so cells keep the calculated sizes.
            calculateItemDecorationsForChild(view, decorInsets);
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getWidth() - decorInsets.left - decorInsets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getHeight() - decorInsets.top - decorInsets.bottom), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, left, top, left + size.getWidth(), top + size.getHeight());
            left += size.getWidth();
            height = size.getHeight();
        }
        return height;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int contentTop = getPaddingTop();
        int contentBottom = getHeight() - getPaddingBottom();
        int lastRow = sizeCalculator.getRowForChildPosition(getItemCount() - 1);
        if (dy > 0) {
            View lastChild = getChildAt(getChildCount() - 1);
            int bottom = getDecoratedBottom(lastChild);
            int row = sizeCalculator.getRowForChildPosition(getPosition(lastChild));
            while (bottom - dy < contentBottom && row < lastRow) {
                row++;
                bottom += layoutRow(row, bottom, false, recycler);
            }
            dy = Math.max(0, Math.min(dy, bottom - contentBottom));
        } else {
            View firstChild = getChildAt(0);
            int top = getDecoratedTop(firstChild);
            int row = sizeCalculator.getRowForChildPosition(getPosition(firstChild));
            while (top - dy > contentTop && row > 0) {
                row--;
                int height = sizeCalculator.sizeForChildAtPosition(sizeCalculator.getFirstChildPositionForRow(row), getItemCount()).getHeight();
                top -= height;
                layoutRow(row, top, true, recycler);
            }
            dy = Math.min(0, Math.max(dy, top - contentTop));
        }
        offsetChildrenVertical(-dy);
        recycleHiddenViews(recycler, contentTop, contentBottom);
        View firstChild = getChildAt(0);
        firstVisibleRow = sizeCalculator.getRowForChildPosition(getPosition(firstChild));
        firstRowOffset = getDecoratedTop(firstChild) - contentTop;
        return dy;
    }

    private void recycleHiddenViews(RecyclerView.Recycler recycler, int contentTop, int contentBottom) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (getDecoratedBottom(child) <= contentTop || getDecoratedTop(child) >= contentBottom) {
                removeAndRecycleView(child, recycler);
            }
        }
    }
}
