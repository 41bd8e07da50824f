/*
 * Shrinks a TextView's text, or lets it wrap onto more lines, so that it fits the view's width. A
 * copy of the view's paint measures the text at trial sizes, starting from the size set at
 * construction, and refitText applies the chosen size and line count. A refit runs when the text
 * changes, when the width changes, or on a refreshTextSize call.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAjustSizeTextView extends TextView {

    /**
     * Copy of the view's paint used only for measuring, so trial sizes never change how the text
     * is drawn.
     */
    private Paint testPaint;
    /**
     * Text size in px captured at construction; every refit starts from it, not from the last size
     * applied.
     */
    private float maxTextSize;
    private float minTextSize;

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise(){
        testPaint = new Paint();
        testPaint.set(this.getPaint());
        maxTextSize = this.getTextSize();
        setMinTextSize(12);
    }

    /**
     * Set the minimum text size in sp.
     * @param sizeInSp
     */
    public void setMinTextSize(float sizeInSp){
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeInSp, getResources().getDisplayMetrics());
    }

    /**
     * Resize the text size with default width.
     */
    public void refreshTextSize(){
        // Uses maxTextSize as the height budget, as onTextChanged does.
        refitText(this.getText().toString(), this.getWidth(), (int)maxTextSize);
    }

    /**
     * Resize the text size with specified width and height
     * @param text
     * @param width
     * @param height
     */
    private void refitText(String text, int width, int height) {
        if (width > 0 && height > 0) {
            int targetWidth = width - this.getPaddingLeft() - this.getPaddingRight();
            int targetHeight = height - this.getPaddingBottom() - this.getPaddingTop();
            // Line spacing settings are read only above API 16; otherwise the plain font height is
            // used.
            float multiplier = 1, addition = 0;
            if (Build.VERSION.SDK_INT > 16) {
                multiplier = this.getLineSpacingMultiplier();
                addition = this.getLineSpacingExtra();
            }

            float hi = maxTextSize;
            testPaint.setTextSize(hi);
            int spaceLines = 1;
            int textWidth;
            int spacingHeight;
            int totalTextWidth = targetWidth;
            int lines = 1;
            // Shrink the text size, or allow more lines, until the text fits the available space
            while (hi > minTextSize) {
                textWidth = (int) testPaint.measureText(text);
                int textHeight = testPaint.getFontMetricsInt(null);
                spacingHeight = round(textHeight * multiplier + addition);
                if(textWidth < totalTextWidth){
                    break;
                }
                int availableLines = targetHeight / spacingHeight;
                lines = availableLines;
                if(availableLines > spaceLines){
                    spaceLines = availableLines;
                    totalTextWidth = targetWidth * spaceLines;
                } else {
                    // No extra line fits, so shrink by one pixel; at or below the minimum the size
                    // is clamped to it.
                    hi--;
                    if(hi > minTextSize){
                        testPaint.setTextSize(hi);
                    } else {
                        hi = minTextSize;
                        break;
                    }
                }
            }

            // Wrapping is enabled only when more than one line was needed; otherwise the view's
            // line settings are left as they are.
            if(lines >= 2){
                setSingleLine(false);
                setMaxLines(lines);
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, hi);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        refitText(text.toString(), this.getWidth(), (int)maxTextSize);
        super.onTextChanged(text, start, before, after);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only on width changes; a change in height alone keeps the current size.
        if(w != oldw){
            refitText(this.getText().toString(), w, h);
        }
    }

    /**
     * Rounds half up using 24 fractional bits of fixed point, e.g. 45.5 becomes 46.
     */
    public static int round(float value) {
        long lx=(long)(value*(1l<<24));
        return (int) ((lx+(1<<23))>>24);
    }
}
