/*
 * LinearLayoutManager that always reports support for predictive item animations, whatever its
 * saved state or stack-from-end setting, so RecyclerView runs its pre-layout pass for item
 * animations. requestSimpleAnimationsInNextLayout only passes through to the superclass.
 */
package com.lorvelix.happy.ui.model;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {


    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

    @Override
    public void requestSimpleAnimationsInNextLayout() {
        super.requestSimpleAnimationsInNextLayout();
    }
}
