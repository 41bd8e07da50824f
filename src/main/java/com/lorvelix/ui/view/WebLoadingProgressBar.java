/*
 * Frame that inflates a layout holding one progress view and shows progress by sliding that view
 * sideways by an amount based on the screen width. setProgress stores the value and posts the
 * translation to the progress view. setVisibility shows or hides that view.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;

public class WebLoadingProgressBar extends FrameLayout{

	private int mProgress;
	private View mProgressView;
	private Paint mPaint;
	private int screenWidth;
	
	/**
	 * Progress value that maps to a shift of one full screen width to the right.
	 */
	private int max = 100;
	
	public WebLoadingProgressBar(Context context) {
		super(context);
		init();
	}
	
	public WebLoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public WebLoadingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_web_loading_progress, this);
		mProgressView = findViewById(R.id.view_loading_progress);
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#f54c3b"));
		mPaint.setStyle(Paint.Style.FILL);
		screenWidth = DisplayUtils.getScreenWidth(getContext());
	}
	
	public void setProgress(final int progress){
		mProgress = progress;
		// Posted to the view's queue, so the translation is applied on the UI thread after work
		// already queued there.
		mProgressView.post(new Runnable() {
			
			@Override
			public void run() {
				// Maps 0..max to -screenWidth..+screenWidth, e.g. with a 1080 px screen progress 0
				// gives -1080, 50 gives 0 and 100 gives 1080; the integer division happens after
				// the multiplication.
				int width = progress * screenWidth *2 / max - screenWidth;    
			    Logger.info("WebLoadingProgressBar", "setTranslationX:"+width);
				mProgressView.setTranslationX(width);
			}
		});
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public int getProgress(){
		return mProgress;
	}
	
	@Override
	public void setVisibility(int visibility) {
		// For VISIBLE both the frame and the inner view are shown; for any other value only the
		// inner view is set to GONE and the frame's own visibility is left as it was.
		if(visibility == View.VISIBLE){
			super.setVisibility(visibility);
			mProgressView.setVisibility(View.VISIBLE);
		}else{
			mProgressView.setVisibility(View.GONE);
		}
	}
}
