/*
 * Draws a circular progress ring: a full background circle, plus an arc starting at the top whose
 * sweep is progress/100 of a turn, optionally with round dots at both open ends. Progress is a
 * float, nominally 0 to 100. It is set directly with setProgress or animated by a ValueAnimator
 * whose update listener feeds setProgress. The geometry lives in center and arcBounds, which
 * onSizeChanged computes from the view size and the radius. setSize and setRadius rebuild
 * arcBounds around the current center; if they are called before the first layout, onSizeChanged
 * corrects the bounds.
 */
package com.lorvelix.happy.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorvelix.happy.R;
import com.lorvelix.util.Logger;

public class CircleProgressBar extends View{
    private Paint paint = new Paint();
    private float barWidth;
    private float radius;
    private PointF center = new PointF();
    private float progress;
    private int progressColor;
    private int backgroundColor;
    private boolean revert = true;
    private RectF arcBounds = new RectF();
    private boolean showProgress=true;
    private boolean circleLine;

    private ValueAnimator animator = new ValueAnimator();
    /**
     * Each animation frame goes through setProgress, which invalidates only when the value
     * actually changed.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float)animation.getAnimatedValue();
            setProgress(value);
        }
    };
    private boolean filled = false;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar,
                defStyle, 0);

        // Styleable attributes are read by index, so 0 to 6 must match the index order of
        // R.styleable.CircleProgressBar.
        backgroundColor = typedArray.getColor(1, Color.WHITE);
        progressColor = typedArray.getColor(3, Color.RED);
        barWidth = typedArray.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics()));
        // The attribute is a diameter and is halved to a radius; the default of 10 dp gives a 5 dp
        // radius.
        radius = typedArray.getDimension(2,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics()))/2;
        progress = typedArray.getInteger(4,0);
        // The attribute value replaces the field's initial true, so revert defaults to false for
        // views built through these constructors.
        revert = typedArray.getBoolean(5,false);
        circleLine = typedArray.getBoolean(6,false);
        typedArray.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(barWidth);
        animator.addUpdateListener(animatorUpdateListener);
    }

    /**
     * The setters below do not invalidate, so changes appear on the next redraw. arcBounds is
     * recomputed in onSizeChanged and when the size or radius is set.
     */
    public void setColor(int backgroundColor,int progressColor){
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
    }

    public void setBarColor(int backgroundColor){
        this.backgroundColor = backgroundColor;
    }

    public void setSize(float barWidth,float radius){
        this.barWidth = barWidth;
        paint.setStrokeWidth(barWidth);
        this.radius = radius;
        arcBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }

    public void setRadius(float radius){
        this.radius = radius;
        arcBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }

    public void setProgressByAni(float value){
        // The duration is 10 ms per progress unit; for example, going from 20 to 80 animates over
        // 600 ms.
        setProgressByAni(value, (long) Math.abs((value-progress)*10));
    }

    public void setProgressByAni(float value,long duration){
        Logger.verbose("ddddd","updateProgress"+value);
        // An equal value starts nothing. Otherwise any running animation is cancelled and the new
        // one starts from the current, partly animated progress.
        if (value!=progress){
            if (animator.isRunning()){
                animator.cancel();
            }
            animator.setFloatValues(progress,value);
            animator.setDuration(duration);
            animator.start();
        }
    }

    public float getProgress(){
        return progress;
    }

    public void setProgress(float value){
        if (value!=progress){
            progress = value;
            invalidate();
        }
    }

    public void setShowProgress(boolean showProgress){
        this.showProgress = showProgress;
        invalidate();
    }


   public void setRevert(boolean revert){
        this.revert = revert;
    }

    public void setCircleLine(boolean isCircleLine){
        circleLine = isCircleLine;
    }




    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (showProgress){
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(center.x,center.y,radius,paint);
            paint.setColor(progressColor);
            // Sweep in degrees: progress 25 gives 90. With revert it becomes 90 - 360 = -270, a
            // counterclockwise sweep that covers the other three quarters of the ring.
            float dg = progress/100*360;
            if (revert){
                dg = dg - 360;
            }
            if (filled){
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true closes the arc back to the center, giving a pie wedge.
                canvas.drawArc(arcBounds,-90,dg,true,paint);
            }else{
                canvas.drawArc(arcBounds,-90,dg,false,paint);
            }

            if (circleLine){//有线头
                // The end dots are skipped at 0 and 100, where the ring has no open end to mark.
                if (progress!=0&&progress!=100){
                    canvas.save();
                    paint.setStyle(Paint.Style.FILL);
                    // One dot sits at the top, where the arc starts at -90 degrees.
                    canvas.drawCircle(center.x,arcBounds.top,barWidth/2,paint);
                    // The arc's end point: dg - 90 turns the sweep into a canvas angle measured
                    // from the positive x axis, so dg 90 gives angle 0, the rightmost point of the
                    // circle.
                    float xline = (float) (radius*Math.cos(Math.toRadians(dg-90))+center.x);
                    float yline = (float) (radius*Math.sin(Math.toRadians(dg-90))+center.y);
                    canvas.drawCircle(xline,yline,barWidth/2,paint);
                    canvas.restore();
                }
            }
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stroke width is reapplied in case barWidth changed without going through setSize.
        paint.setStrokeWidth(barWidth);
        if (w!=oldw||h!=oldh){
            float cx = w/2.0f;
            float cy = h/2.0f;
            center.x = cx;
            center.y = cy;
            arcBounds.left = cx - radius;
            arcBounds.top = cy  - radius;
            // Right and bottom mirror left and top, giving a square of side 2 * radius centered in
            // the view.
            arcBounds.right = w - arcBounds.left;
            arcBounds.bottom = h - arcBounds.top;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
