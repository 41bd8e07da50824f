/*
 * TopLoadingView variant whose image is cleared by passing resource id 0 and whose background is
 * the light loading bitmap.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvelix.components.common.widget.TopLoadingView;
import com.lorvelix.happy.R;

public class WebLoadingLightView extends TopLoadingView{
	

	public WebLoadingLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(0);
		setBackgroundResource(R.drawable.bitmap_webview_loading_light);
	}

}
