package com.lorvelix.ui.view.circleimage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a ShaderImageView's bitmap through a BitmapShader clipped to a shape. The bitmap is
 * centre-cropped into the view: matrix maps bitmap pixels to view pixels, and subclasses draw
 * their shape with a paint carrying the shader.
 */
public abstract class ShaderHelper {
    protected int viewWidth;
    protected int viewHeight;
    protected Bitmap bitmap;
    protected BitmapShader shader;
    protected final Matrix matrix = new Matrix();
    protected final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Draws the shape; imagePaint is for the image, borderPaint for an outline.
     */
    public abstract void draw(Canvas canvas, Paint imagePaint, Paint borderPaint);

    /**
     * Drops the shape's state when the view loses its bitmap.
     */
    public abstract void reset();

    /**
     * Called whenever the bitmap or the view size changes, with the centre-crop already in matrix.
     */
    public abstract void calculate(int bitmapWidth, int bitmapHeight, float width, float height,
                                   float scale, float translateX, float translateY);

    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        calculateDrawableSizes();
    }

    /**
     * Takes the bitmap of a new drawable; other drawables leave the view to draw them as usual.
     */
    public void onImageDrawableReset(Drawable drawable) {
        Bitmap newBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (newBitmap == null) {
            if (bitmap != null && viewWidth > 0) {
                reset();
            }
            bitmap = null;
            shader = null;
            return;
        }
        bitmap = newBitmap;
        // Created again for the new bitmap on the next draw.
        shader = null;
        calculateDrawableSizes();
    }

    /**
     * Returns false when there is nothing to draw here, so the view draws its drawable itself.
     */
    public boolean onDraw(Canvas canvas) {
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return false;
        }
        draw(canvas, imagePaint, borderPaint);
        return true;
    }

    protected void createShader() {
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private void calculateDrawableSizes() {
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = Math.max((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        float translateX = (viewWidth - bitmapWidth * scale) / 2f;
        float translateY = (viewHeight - bitmapHeight * scale) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        calculate(bitmapWidth, bitmapHeight, viewWidth, viewHeight, scale, translateX, translateY);
    }
}
