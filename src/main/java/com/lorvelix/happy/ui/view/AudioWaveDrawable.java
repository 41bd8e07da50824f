/*
 * Draws a two-phase dot animation over the bitmap in its bounds. While running, two rows of 18
 * white dots first slide toward the middle from the left and, mirrored, from the right; then a
 * ring of 36 dots around the center turns one step per frame. start, advance and stop change state
 * that draw only reads, so the caller must call advance and request redraws itself. Once frame
 * reaches maxFrames, running clears and the listener is called.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.lorvelix.util.DisplayUtils;

public class AudioWaveDrawable extends BitmapDrawable {

    private int offset = -306;
    private boolean reachedCenter = false;
    private boolean running = false;

    private int frame;
    private int maxFrames = 10;
    private int radius;

    private Context context;
    private Paint paint;

    public AudioWaveDrawable(Context context, Resources res) {
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 3.0F));
        paint.setAntiAlias(true);
        radius = DisplayUtils.dpToPx(context, 55.0F);
    }

    public void advance() {
        // offset + 306 is the x of the last left-row dot (i = 17, 17 × 18 = 306). With width 400,
        // each call adds 25 px, so after 8 calls it equals 200 and the 9th call switches to the
        // ring phase.
        if (offset + 306 < getBounds().width() / 2) {
            reachedCenter = false;
            offset += 25;
        } else {
            reachedCenter = true;
            if (frame < maxFrames) {
                frame++;
            } else {
                running = false;
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        }
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
        reset();
    }

    public boolean isRunning(){
        return running;
    }

    private void reset() {
        offset = -306;
        reachedCenter = false;
        frame = 0;
    }

    private WaveEndListener finishListener;

    public void setFinishListener(WaveEndListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect rect = getBounds();
        int h = rect.height();
        int w = rect.width();
        Log.d("AudioPreView", "onDraw..");
        if (running) {
            if (!reachedCenter) {
                for (int i = 0; i < 18; i++) {
                    canvas.drawPoint(offset + i * 18, h / 2, paint);
                    canvas.drawPoint(w - offset - i * 18, h / 2, paint);
                }
            } else {
                for (int i = 0; i < 36; ++i) {
                    if (frame <= 0) break;
                    // Dot i sits at maxFrames × i degrees (10° steps, so 36 dots cover the
                    // circle), turned by frame radians; e.g. i = 9, frame = 1 gives 90° + 1 rad. A
                    // frame of 0 draws nothing.
                    int dy = (int) (h / 2 + radius * Math.sin(maxFrames * i * (Math.PI / 180) + frame));
                    int dx = (int) (w / 2 - radius * Math.cos(maxFrames * i * (Math.PI / 180) + frame));
                    Log.d("AudioPreView", "dx:" + dx + ", dy:" + dy);
                    canvas.drawPoint(dx, dy, paint);
                }
            }
        }
    }

    public interface WaveEndListener {
        void onFinished();
    }

}
