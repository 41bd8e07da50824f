package com.lorvelix.happy.ui.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expands and collapses a view by animating its height. A view counts as expanded while it is
 * visible: from the start of expand until the end of collapse.
 */
public class TransformUtils {
    private static final long DURATION = 200;

    public static boolean isExpanded(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Grows the view from 0 to its measured height, then gives it back its own layout height.
     */
    public static void expand(final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int layoutHeight = params.height;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                layoutHeight > 0 ? View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        params.height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, view.getMeasuredHeight(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                params.height = layoutHeight;
                view.requestLayout();
            }
        });
    }

    /**
     * Shrinks the view to 0, then hides it (GONE) and gives it back its own layout height.
     */
    public static void collapse(final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int layoutHeight = params.height;
        animateHeight(view, view.getHeight(), 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                params.height = layoutHeight;
                view.requestLayout();
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(listener);
        animator.start();
    }
}
