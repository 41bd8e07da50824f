package com.lorvelix.ui.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Square crop: the image can be moved and pinch-zoomed behind a square frame centred in the
 * view, always covering the frame, and clip() returns the part of the bitmap inside the frame.
 * Outside the frame the image is dimmed.
 */
public class CropImageLayout extends FrameLayout {
    private static final int FRAME_MARGIN_DP = 20;
    private static final float MAX_ZOOM = 4f;

    private final CropZoomImageView zoomImageView;
    private final Rect frame = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final int frameMargin;
    /** Whether the frame spans the full width instead of keeping a margin at both sides. */
    private boolean fullWindow = false;

    public CropImageLayout(Context context) {
        this(context, null);
    }

    public CropImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        frameMargin = (int) (FRAME_MARGIN_DP * density + 0.5f);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        zoomImageView = new CropZoomImageView(context);
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    public void setFullWindow(boolean fullWindow) {
        this.fullWindow = fullWindow;
        requestLayout();
        invalidate();
    }

    /**
     * The part of the bitmap under the frame, at the bitmap's own resolution; null without a
     * bitmap.
     */
    public Bitmap clip() {
        return zoomImageView.clip();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        int margin = fullWindow ? 0 : frameMargin;
        int size = Math.min(width - 2 * margin, height);
        int frameLeft = (width - size) / 2;
        int frameTop = (height - size) / 2;
        zoomImageView.setClipFrame(new Rect(frameLeft, frameTop, frameLeft + size, frameTop + size));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * Image view in MATRIX scale type whose image is kept covering the frame.
     */
    private class CropZoomImageView extends ImageView {
        private final Matrix matrix = new Matrix();
        private final float[] matrixValues = new float[9];
        private final ScaleGestureDetector scaleDetector;
        private float minScale = 1f;
        private float lastX;
        private float lastY;
        private int lastPointerCount;

        CropZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = getScale();
                    float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                    matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                    return true;
                }
            });
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            super.setImageBitmap(bitmap);
            fitToFrame();
        }

        void setClipFrame(Rect newFrame) {
            if (!frame.equals(newFrame)) {
                frame.set(newFrame);
                fitToFrame();
            }
        }

        /**
         * Scales the bitmap to just cover the frame and centres it there.
         */
        private void fitToFrame() {
            Bitmap bitmap = getBitmap();
            if (bitmap == null || frame.isEmpty()) {
                return;
            }
            minScale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
            matrix.setScale(minScale, minScale);
            matrix.postTranslate(frame.exactCenterX() - bitmap.getWidth() * minScale / 2f,
                    frame.exactCenterY() - bitmap.getHeight() * minScale / 2f);
            applyMatrix();
        }

        private Bitmap getBitmap() {
            return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
        }

        private float getScale() {
            matrix.getValues(matrixValues);
            return matrixValues[Matrix.MSCALE_X];
        }

        /**
         * Moves the image back so that it covers the frame, then shows it.
         */
        private void applyMatrix() {
            Bitmap bitmap = getBitmap();
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
            float deltaX = 0;
            float deltaY = 0;
            if (rect.left > frame.left) {
                deltaX = frame.left - rect.left;
            } else if (rect.right < frame.right) {
                deltaX = frame.right - rect.right;
            }
            if (rect.top > frame.top) {
                deltaY = frame.top - rect.top;
            } else if (rect.bottom < frame.bottom) {
                deltaY = frame.bottom - rect.bottom;
            }
            matrix.postTranslate(deltaX, deltaY);
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getBitmap() == null) {
                return false;
            }
            scaleDetector.onTouchEvent(event);
            // The image follows the centre of the pointers that stay down.
            int action = event.getActionMasked();
            int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            float sumX = 0;
            float sumY = 0;
            int count = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != skipIndex) {
                    sumX += event.getX(i);
                    sumY += event.getY(i);
                    count++;
                }
            }
            if (count == 0) {
                return true;
            }
            float x = sumX / count;
            float y = sumY / count;
            if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
                matrix.postTranslate(x - lastX, y - lastY);
                applyMatrix();
            }
            lastX = x;
            lastY = y;
            lastPointerCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : count;
            return true;
        }

        Bitmap clip() {
            Bitmap bitmap = getBitmap();
            if (bitmap == null || frame.isEmpty()) {
                return null;
            }
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF source = new RectF(frame);
            inverse.mapRect(source);
            int x = Math.max(0, Math.round(source.left));
            int y = Math.max(0, Math.round(source.top));
            int width = Math.min(bitmap.getWidth() - x, Math.round(source.width()));
            int height = Math.min(bitmap.getHeight() - y, Math.round(source.height()));
            return Bitmap.createBitmap(bitmap, x, y, width, height);
        }
    }
}
