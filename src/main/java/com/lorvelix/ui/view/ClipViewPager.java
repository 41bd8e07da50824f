/*
 * A ViewPager that hands each touch event to a bound pager before handling it itself, so both
 * respond to the same gesture, and logs layout requests and layout passes.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorvelix.util.Logger;

public class ClipViewPager extends ViewPager{
	private ViewPager bindPager;

	public ClipViewPager(Context context) {
		super(context);
	}

	public ClipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(bindPager!=null){
			// The bound pager's result is ignored; only this pager's result is returned.
			bindPager.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void setBindPager(ViewPager bindPager){
		this.bindPager = bindPager;
	}
	
	@Override
	public void requestLayout() {
		super.requestLayout();
		Logger.info("requestLayout");
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Logger.info("onLayout");
	}
}
