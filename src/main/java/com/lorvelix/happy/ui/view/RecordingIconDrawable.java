/*
 * Draws a recording indicator centered in its bounds: a fixed 55 dp ring, an optional centered
 * label, a translucent filled circle whose radius callers can scale, and a recording icon bitmap
 * on top. setText and setRadiusScale only store values; they take effect on the next draw, which
 * the caller has to request. Layers are painted in that order, so the filled circle and the icon
 * cover the middle of the label.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;

public class RecordingIconDrawable extends BitmapDrawable {

    private Context context;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;

    private Bitmap icon;

    private String text;
    float radiusScale = 55f;

    public RecordingIconDrawable(Context context, Resources res) {
        this.context = context;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#44FFFFFF"));

        strokePaint = new Paint();
        strokePaint.setColor(0xBBFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);
        strokePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xBBFFFFFF);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.SERIF);
        textPaint.setTextSize(DisplayUtils.dpToPx(context, 46.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        icon = BitmapFactory.decodeResource(res, R.drawable.chat_icon_recording);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRadiusScale(float scale){
        // The scale is relative to the 55 dp base, not to the previous value: 1.2 gives 66 dp, and
        // calling it twice with 1.2 still gives 66 dp.
        radiusScale = 55f * scale;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        int cx = bounds.width()/2;
        int cy = bounds.height()/2;
        canvas.drawCircle(cx, cy, DisplayUtils.dpToPx(context, 55.0F), strokePaint);

        drawLabel(cx, cy, canvas);
        canvas.clipRect(bounds);
        canvas.drawColor(0);
        canvas.drawCircle(bounds.width() / 2, bounds.height() / 2, DisplayUtils.dpToPx(context, radiusScale), fillPaint);
        // Offsetting the top-left corner by half the bitmap's size centers it, and drawing with
        // fillPaint also applies that paint's alpha to the icon.
        canvas.drawBitmap(icon, cx - icon.getWidth() / 2, cy - icon.getHeight() / 2, fillPaint);
    }

    private void drawLabel(int cx, int cy, Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // The baseline moves up from cy by the descent and then down by half the line height.
            // For example, descent 10, top −50 and bottom 12 give cy − 10 + 31 = cy + 21.
            float baseline = cy - fontMetrics.descent;
            float baseline2 = baseline + (fontMetrics.bottom - fontMetrics.top) / 2.0F;
            canvas.drawText(text, cx, baseline2, textPaint);
        }
    }
}
