/*
 * An ImageView that animates its own showing and hiding. Becoming visible starts an endlessly
 * repeating slide-down and fade-in. Leaving the visible state first fades the view out over 500
 * ms, and only then applies the requested visibility. The fade-out's end callback finishes the
 * change through a private helper, because the overridden setVisibility would start another fade.
 */
package com.lorvelix.components.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorvelix.happy.R;
import com.lorvelix.ui.listener.AnimationEndListener;

public class HorizontalLoadingView extends ImageView {
    /**
     * Target opacity: the show animation fades from 0 up to this value, and the hide animation
     * fades from it down to 0.
     */
    protected float desAlpha = 1.0f;
    public HorizontalLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(final int visibility) {
        if (visibility == View.VISIBLE) { //显示loading
            super.setVisibility(visibility);
            startAnimation(loadAnimation());
        } else {
            // Only a view that is visible right now fades out; if it is already hidden, the new
            // state is applied at once with no animation.
            if (getVisibility() == View.VISIBLE) {
                //当前的状态是显示，需要做消失的动画
                AlphaAnimation alphaAnimation = new AlphaAnimation(desAlpha, 0);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // gone calls the superclass setter directly, because going through the
                        // override here would find the view still visible and start another
                        // fade-out.
                        gone(visibility);
                        // Clearing the animation drops the zero alpha kept by setFillAfter, so the
                        // next show starts from a fresh state.
                        clearAnimation();
                    }
                });
                final AlphaAnimation finalAlphaAnimation = alphaAnimation;
                // The fade starts on a later pass of the view's message queue rather than inside
                // this call.
                post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(finalAlphaAnimation);
                    }
                });
            } else {
                super.setVisibility(visibility);
            }
        }
    }

    private void gone(int visibility) {
        super.setVisibility(visibility);
    }

    private Animation loadAnimation() {
        // false keeps each child's own interpolator; the slide comes from the slide_down_in
        // resource and runs together with the fade.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, desAlpha);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        Animation slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in);
        animationSet.addAnimation(slideAnimation);
        animationSet.addAnimation(alphaAnimation);
        // A set ignores its own repeat count, so each child repeats.
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        slideAnimation.setRepeatCount(Animation.INFINITE);
        slideAnimation.setRepeatMode(Animation.RESTART);
        return animationSet;
    }
}
