/*
 * Custom view that layers two drawables. While the audio wave drawable runs, the wave is drawn.
 * Once the wave stops, the recording icon drawable is drawn, but only between start and stop.
 * start also begins a handler loop that advances the wave every 25 ms until it stops running. Each
 * onDraw schedules an invalidate 20 ms later, so repainting continues after every frame. When the
 * wave drawable reports that it has finished, the view forwards this to the registered
 * OnAnimationEndListener.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AnimationView extends View implements AudioWaveDrawable.WaveEndListener {
    private RecordingIconDrawable textDrawable;
    private AudioWaveDrawable animationDrawable;

    private OnAnimationEndListener listener;
    private volatile boolean running = true;

    /**
     * Set by start and cleared by stop. It decides whether the icon is drawn once the wave is no
     * longer running.
     */
    private boolean animating = false;


    public AnimationView(Context context) {
        super(context);
        init(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    private void drawFrame(final Canvas canvas) {

        if (canvas != null) {
            canvas.save();
            if (animationDrawable.isRunning()) {
                animationDrawable.draw(canvas);
            } else if (animating) {
                textDrawable.draw(canvas);
            }
            canvas.restore();
            // Every drawn frame posts the next redraw 20 ms later, so once drawn the view keeps
            // repainting whatever the animation state.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 20);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both drawables fill the whole view, so their bounds must follow each size change.
        textDrawable.setBounds(0, 0, w, h);
        animationDrawable.setBounds(0, 0, w, h);
    }


    private void init(Context context) {
        textDrawable = new RecordingIconDrawable(context, getResources());
        animationDrawable = new AudioWaveDrawable(context, getResources());
        animationDrawable.setFinishListener(this);
    }


    public void start() {
        animating = true;
        animationDrawable.start();
        // Removing pending ticks first keeps repeated start calls from running several advance
        // loops at once.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    public void stop() {
        animating = false;
        animationDrawable.stop();

    }

    public boolean isAnimating() {
        return animationDrawable.isRunning();
    }

    public void setScaleSize(float level) {
        textDrawable.setRadiusScale(level);
    }

    public void setText(String content) {
        textDrawable.setText(content);
    }


    public void setListener(OnAnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        if (listener != null) {
            Log.i("AnimationView", "onStartAnimationEnd");
            listener.onAnimationEnd();
        }
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * The Handler is created without a Looper argument, so it uses the Looper of the thread that
     * builds the view. Message 1 is the advance tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The loop ends by itself once advance leaves the wave not running; stop does not
                // remove pending ticks.
                animationDrawable.advance();
                if (animationDrawable.isRunning()) {
                    handler.sendEmptyMessageDelayed(1, 25);
                }

            }
        }
    };
}
