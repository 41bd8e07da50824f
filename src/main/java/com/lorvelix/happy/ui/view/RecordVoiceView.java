/*
 * Draws a recording indicator: a microphone icon near the top, a column of "level" active icons
 * stacked upward from just above the vertical center, and a centered hint line near the bottom.
 * Callers change the level and the hint, and each change redraws the view.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;

public class RecordVoiceView extends View {
    private Context context;
    private Paint fillPaint;
    private Paint textPaint;
    private String hint="手指上滑，取消发送";

    private int level;

    private Bitmap micIcon;
    private Bitmap micActiveIcon;

    /**
     * Cached in onLayout so onDraw can center items without asking for the measured size on every
     * frame.
     */
    private float measuredHeight;
    private float measuredWidth;

    private float ringOffset;

    private int activeIconWidth;
    private int activeIconHeight;

    private int ringSpacing;

    public RecordVoiceView(Context context) {
        super(context);
        init(context);
    }

    public RecordVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#AB07FF"));
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.dip2px(this.context,13));

        micIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tab_icon_say);
        micActiveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tab_icon_redsay);

        ringOffset = DisplayUtils.dip2px(context, 8);

        activeIconWidth = micActiveIcon.getWidth();
        activeIconHeight = micActiveIcon.getHeight();

        ringSpacing = DisplayUtils.dip2px(context,1.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // onDraw uses these values, so nothing is centered correctly before the first layout pass.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(micIcon,measuredWidth/2-micIcon.getWidth()/2,DisplayUtils.dip2px(context,31),fillPaint);
        if (level > 0) {
            // Copy i sits at y = height/2 − ringOffset − (iconHeight + ringSpacing)·i. For
            // example, with height 400, offset 16, icon 10 and spacing 3 (all in pixels), copies
            // land at 171, 158 and so on, moving upward.
            for (int i = 1; i <= level; i++) {
                canvas.drawBitmap(micActiveIcon,measuredWidth/2-activeIconWidth/2,measuredHeight/2-ringOffset-(activeIconHeight+ringSpacing)*i,fillPaint);
            }
        }

        if (!TextUtils.isEmpty(hint)) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(hint, 0, hint.length(), bounds);
            // The measured text bounds center the hint horizontally, and its baseline sits 23dp
            // above the bottom edge.
            canvas.drawText(hint, measuredWidth/2-bounds.width()/2,measuredHeight-DisplayUtils.dip2px(context,23) , textPaint);
        }
    }

    public void setText(String text){
        this.hint=text;
        invalidate();
    }

    /**
     * A level of 0 or less draws no active icons.
     */
    public void setLevel(int level){
        this.level=level;
        invalidate();
    }
}
