/*
 * Paints the image as a rounded rectangle covering the view: onSizeChanged sizes the rectangle,
 * and draw builds the shader on first use, applies the matrix and draws with equal x and y corner
 * radii.
 */
package com.lorvelix.ui.view.circleimage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundShader extends ShaderHelper {

    private static final boolean DEBUG = false;

    private RectF mRoundRect;
    private int mConnerRadius;
    public void setConnerRadius(int connerRadius){
        this.mConnerRadius = connerRadius;
    }
    public RoundShader(int connerRadius) {
        mConnerRadius = connerRadius;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Paint paint1) {
        if (this.shader == null) {
            createShader();
        }
        this.shader.setLocalMatrix(this.matrix);
        paint.setShader(this.shader);
        canvas.drawRoundRect(mRoundRect, mConnerRadius, mConnerRadius, paint);
    }

    /**
     * No geometry depends on position, pinch or rotation here, so this hook does nothing.
     */
    @Override
    public void calculate(int width, int height, float screenScale, float x, float y, float pinchScale, float rotation) {
    }

    @Override
    public void reset() {
        // Zeroes radius and rectangle; mRoundRect must already exist, so onSizeChanged has to run
        // before reset or draw.
        this.mConnerRadius = 0;
        this.mRoundRect.set(0,0,0,0);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        mRoundRect = new RectF(0, 0, w, h);
    }
}
