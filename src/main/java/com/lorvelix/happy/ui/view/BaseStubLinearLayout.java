/*
 * Abstract LinearLayout base for stub panels. It forces vertical orientation and declares a shared
 * item-click callback that receives the position and the clicked item as an Object.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseStubLinearLayout extends LinearLayout {
    public BaseStubLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object object);
    }
}
