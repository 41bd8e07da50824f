/*
 * Loading mask view that shows the dark loading bitmap as its background and keeps the parent's
 * show and hide animations.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvelix.happy.R;

public class WebLoadingDarkView extends WebLoadingMaskView {
	

	public WebLoadingDarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.bitmap_webview_loading_dark);
	}

}
