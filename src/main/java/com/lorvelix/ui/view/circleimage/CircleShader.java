package com.lorvelix.ui.view.circleimage;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the image as the largest circle centred in the view.
 */
public class CircleShader extends ShaderHelper {
    private float centerX;
    private float centerY;
    private float radius;

    @Override
    public void draw(Canvas canvas, Paint imagePaint, Paint borderPaint) {
        if (shader == null) {
            createShader();
        }
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        canvas.drawCircle(centerX, centerY, radius, imagePaint);
    }

    @Override
    public void calculate(int bitmapWidth, int bitmapHeight, float width, float height,
                          float scale, float translateX, float translateY) {
        centerX = width / 2f;
        centerY = height / 2f;
        radius = Math.min(width, height) / 2f;
    }

    @Override
    public void reset() {
        radius = 0;
    }
}
