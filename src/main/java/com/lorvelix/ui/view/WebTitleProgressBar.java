/*
 * Shows a loading bar whose inner container widens with progress. Construction inflates a layout
 * holding light and dark loading views plus that container; setProgress records the value and
 * posts a width change, and setVisibility toggles the two loading views.
 */
package com.lorvelix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;

public class WebTitleProgressBar extends FrameLayout {

    private View mProgressLayout;
    private WebLoadingLightView mBackground;
    private WebLoadingDarkView mProgress;

    private int max = 100;

    private int progress;

    public WebTitleProgressBar(Context context) {
        super(context);
        init();
    }

    public WebTitleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebTitleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_web_loading, this);
        mBackground = (WebLoadingLightView) findViewById(R.id.view_loading_bg);
        mProgress = (WebLoadingDarkView) findViewById(R.id.view_loading_progress);
        mProgressLayout = findViewById(R.id.layout_progress);
    }

    /**
     * Width in pixels at zero progress, set during construction once the superclass constructor
     * has supplied the context.
     */
    private int startWidth = DisplayUtils.dp2px(getContext(), 200.0F);
    public void setProgress(final int progress) {
        this.progress = progress;
        mProgressLayout.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lp = (LayoutParams) mProgressLayout.getLayoutParams();
                // Adds progress's share of the screen width, multiplying before dividing so small
                // values survive integer division: 50 of 100 on a 1080 px screen adds 540 px.
                // Progress above max is not clamped.
                lp.width = startWidth + (progress * DisplayUtils.getScreenWidth(getContext())) / max;
                mProgressLayout.setLayoutParams(lp);
            }
        });
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility);
            mBackground.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mBackground.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

}
