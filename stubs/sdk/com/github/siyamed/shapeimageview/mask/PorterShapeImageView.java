// Replacement for the shape-image-view library's PorterShapeImageView (the served build lacks
// setSiShape(int)): an ImageView whose picture is masked by the shape (alpha) of a drawable, and
// that can be told to measure itself square.
package com.github.siyamed.shapeimageview.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PorterShapeImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shape;
    private boolean square;

    public PorterShapeImageView(Context context) {
        this(context, null);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * The picture keeps only the parts where this drawable, stretched over the view, is opaque.
     */
    public void setSiShape(int drawableRes) {
        shape = getContext().getDrawable(drawableRes);
        invalidate();
    }

    /**
     * When true, the view measures to a square of its smaller measured side.
     */
    public void setSquare(boolean square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (square) {
            int dimen = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(dimen, dimen);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (shape == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, width, height, maskPaint);
        shape.setBounds(0, 0, width, height);
        shape.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
