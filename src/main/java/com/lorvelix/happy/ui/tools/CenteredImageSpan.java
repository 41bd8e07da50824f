/*
 * Draws an ImageSpan's drawable at the vertical middle of the line box between top and bottom,
 * while the alignment given to the constructor still goes to the base class.
 */
package com.lorvelix.happy.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Example: top 10, bottom 50 and drawable bounds bottom 20 give (40 - 20) / 2 + 10 = 20,
        // so the image covers 20 to 40.
        int transY = ((bottom - top) - b.getBounds().bottom) / 2+top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
