/*
 * Shows or hides a view with a loaded or alpha animation and leaves it at a target visibility.
 * Each public method does nothing when the view is already in the state it would produce.
 * Otherwise it calls startAnimation, which sets the duration and a start delay in milliseconds,
 * disables the view while the animation runs, and sets the final visibility when it ends.
 */
package com.lorvelix.common.prefs;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import com.lorvelix.happy.R;

public class AnimationUtil {

    /**
     * Only this method turns on the overshoot interpolator, so the motion passes its end point and
     * springs back.
     */
    public static void showFromTop(final View view, long duration, int delay) {
        if (view.getVisibility() != View.VISIBLE) {
            Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.ani_top_fade_in);
            startAnimation(ani, view, duration, delay, View.VISIBLE, true);
        }
    }

    public static void showFromBottom(final View view, long duration, int delay) {
        if (view.getVisibility() != View.VISIBLE) {
            Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.ani_bottom_in);
            startAnimation(ani, view, duration, delay, View.VISIBLE, false);
        }
    }

    public static void hideToBottom(final View view, long duration, int delay) {
        if (view.getVisibility() == View.VISIBLE) {
            Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.ani_bottom_out);
            startAnimation(ani, view, duration, delay, View.GONE, false);
        }
    }

    public static void fadeIn(final View view, long duration, int delay) {
        if (view.getVisibility() != View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            startAnimation(alphaAnimation, view, duration, delay, View.VISIBLE, false);
        }
    }

    public static void fadeOut(final View view, long duration, int delay) {
        if (view.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            startAnimation(alphaAnimation, view, duration, delay, View.GONE, false);
        }
    }

    public static void startAnimation(Animation animation, final View view, long duration, int delay, final int visibility, boolean overshoot) {
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        // Taps are ignored until onAnimationEnd enables the view again.
        view.setEnabled(false);
        if (overshoot)
            animation.setInterpolator(new OvershootInterpolator(2.0f));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so show animations draw from their first frame instead
                // of on a GONE view.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Applies the caller's target: VISIBLE after a show, GONE after a hide.
                view.setVisibility(visibility);
                view.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
