package com.lorvelix.happy.ui.view.greedo;

import android.util.Size;

/**
 * Sizes the cells of a grid whose rows hold columnCount images each. The images of a row share
 * one height and their widths follow their aspect ratios, so a full row spans the content width;
 * a row that would be taller than maxRowHeight is cut to that height.
 */
public class SizeCalculator {
    private final SizeCalculatorDelegate delegate;
    private int contentWidth;
    private int maxRowHeight;
    private int columnCount = 1;

    public SizeCalculator(SizeCalculatorDelegate delegate) {
        this.delegate = delegate;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    /**
     * 0 leaves rows uncapped.
     */
    public void setMaxRowHeight(int maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowForChildPosition(int position) {
        return position / columnCount;
    }

    public int getFirstChildPositionForRow(int row) {
        return row * columnCount;
    }

    /**
     * itemCount is needed because the last row may hold fewer images.
     */
    public Size sizeForChildAtPosition(int position, int itemCount) {
        int first = getFirstChildPositionForRow(getRowForChildPosition(position));
        int last = Math.min(first + columnCount, itemCount) - 1;
        double ratioSum = 0;
        for (int i = first; i <= last; i++) {
            ratioSum += delegate.aspectRatioForIndex(i);
        }
        int height = (int) (contentWidth / ratioSum);
        int rowWidth = contentWidth;
        if (maxRowHeight > 0 && height > maxRowHeight) {
            height = maxRowHeight;
            rowWidth = (int) (maxRowHeight * ratioSum);
        }
        // Widths are rounded down; the last image of the row takes what is left.
        int left = 0;
        for (int i = first; i < position; i++) {
            left += (int) (rowWidth * delegate.aspectRatioForIndex(i) / ratioSum);
        }
        int width = position == last ? rowWidth - left
                : (int) (rowWidth * delegate.aspectRatioForIndex(position) / ratioSum);
        return new Size(width, height);
    }

    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }
}
