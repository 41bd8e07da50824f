/*
 * Image view from the shapeimageview library, with square mode off, that animates itself when its
 * visibility changes. Becoming visible starts a looping set that plays a slide resource animation
 * while fading from transparent to desAlpha. Any other visibility clears that loop and runs a fade
 * from desAlpha to transparent.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.lorvelix.happy.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

public class WebLoadingMaskView extends PorterShapeImageView {
	
	/**
	 * Target opacity for both the fade-in and the fade-out.
	 */
	float desAlpha = 1;

	public WebLoadingMaskView(Context context) {
		this(context,null);
	}
	

	public WebLoadingMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebLoadingMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShape();
	}

	private void initShape() {
		setSquare(false);
	}
	
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			startAnimation(loadAnimation());
		} else {
			clearAnimation();
			// Started after the looping set is cleared, so hiding does not leave the repeating
			// animation attached.
			startAnimation(new AlphaAnimation(desAlpha, 0));
		}
	}
	
	
	private Animation loadAnimation() {
		// false lets each child animation keep its own interpolator.
		AnimationSet set = new AnimationSet(false);
		AlphaAnimation aa = new AlphaAnimation(0, desAlpha);
		aa.setDuration(500);
		aa.setFillAfter(true);
		Animation moveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in);
		set.addAnimation(moveAnimation);
		set.addAnimation(aa);
		// -1 repeats each child until clearAnimation or another animation replaces the set.
		aa.setRepeatCount(-1);
		aa.setRepeatMode(Animation.RESTART);
		moveAnimation.setRepeatCount(-1);
		moveAnimation.setRepeatMode(Animation.RESTART);
		return set;
	}
}
