/*
 * Shows the same loading animation as its parent, with the top loading drawable set as its image
 * when constructed.
 */
package com.lorvelix.components.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvelix.happy.R;

public class TopLoadingView extends HorizontalLoadingView {
    protected float desAlpha = 1.0f;
    public TopLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.bg_loading_top);
    }
}
