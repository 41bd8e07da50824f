package com.lorvelix.happy.ui.view.phoneview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Gives an ImageView in MATRIX scale type pinch zoom, panning and flinging, driven by a
 * TouchHandler. The drawn matrix is baseMatrix (the image fitted by scaleType) followed by
 * suppMatrix (the user's zoom and pan); the image is kept centred while smaller than the view and
 * kept covering it while larger.
 */
public class PhotoViewAttacher implements View.OnTouchListener, TouchHandler.TransformListener, TouchHandler.SwipeCallback {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView imageView;
    private final TouchHandler touchHandler;
    private final GestureDetector longPressDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private int scrollEdge = EDGE_BOTH;
    private FlingRunnable flingRunnable;
    // Where the current gesture ended; onTap reports it.
    private float upX;
    private float upY;

    private OnPhotoTapListener photoTapListener;
    private OnMatrixChangedListener matrixChangeListener;
    private TouchHandler.SwipeCallback slideDownListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        touchHandler = TouchHandler.create(imageView.getContext(), this, this);
        longPressDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                PhotoViewAttacher.this.imageView.performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnSlideDownLisenter(TouchHandler.SwipeCallback listener) {
        slideDownListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * The user's zoom, 1 when not zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Fits a new drawable or view size again and drops the user's zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // Drawables without a size are stretched over the view by ImageView itself.
        if (drawable == null || viewWidth <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        baseMatrix.reset();
        if (scaleType == ImageView.ScaleType.CENTER) {
            baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
        } else {
            baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A parent pager gets the gesture back in onPan once the image reaches an edge.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (flingRunnable != null) {
                    flingRunnable.cancel();
                    flingRunnable = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                upY = ev.getY();
                break;
        }
        longPressDetector.onTouchEvent(ev);
        return touchHandler.onTouchEvent(ev);
    }

    @Override
    public void onPan(float deltaX, float deltaY) {
        if (touchHandler.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        checkAndDisplayMatrix();
        if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && deltaX >= 1f)
                || (scrollEdge == EDGE_RIGHT && deltaX <= -1f)) {
            imageView.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        checkAndDisplayMatrix();
    }

    @Override
    public void onFling(float focusX, float focusY, float xVelocity, float yVelocity) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        flingRunnable = new FlingRunnable(rect, (int) xVelocity, (int) yVelocity);
        imageView.post(flingRunnable);
    }

    @Override
    public void onPullDown(float downY) {
        if (slideDownListener != null) {
            slideDownListener.onPullDown(downY);
        }
    }

    @Override
    public void onPulling(float moveY) {
        if (slideDownListener != null) {
            slideDownListener.onPulling(moveY);
        }
    }

    /**
     * A tap on the photo reports its position as fractions of the photo's width and height.
     */
    @Override
    public void onTap() {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(upX, upY)) {
            photoTapListener.onPhotoTap(imageView, (upX - rect.left) / rect.width(), (upY - rect.top) / rect.height());
        }
        if (slideDownListener != null) {
            slideDownListener.onTap();
        }
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null) {
            matrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }

    /**
     * Centres the image on an axis where it is smaller than the view; otherwise moves it back so
     * no gap opens at an edge. Records which horizontal edges are reached.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        float deltaX = 0;
        float deltaY = 0;

        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Keeps the image moving after a fling. Positions are scroll offsets: the distance of the
     * image's left and top edges to the left and top of the view.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int currentX;
        private int currentY;

        FlingRunnable(RectF rect, int velocityX, int velocityY) {
            scroller = new OverScroller(imageView.getContext());
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            currentX = Math.round(-rect.left);
            currentY = Math.round(-rect.top);
            // An axis on which the image fits in the view does not move.
            int maxX = rect.width() > viewWidth ? Math.round(rect.width() - viewWidth) : currentX;
            int minX = rect.width() > viewWidth ? 0 : currentX;
            int maxY = rect.height() > viewHeight ? Math.round(rect.height() - viewHeight) : currentY;
            int minY = rect.height() > viewHeight ? 0 : currentY;
            scroller.fling(currentX, currentY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            imageView.postOnAnimation(this);
        }
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }
}
