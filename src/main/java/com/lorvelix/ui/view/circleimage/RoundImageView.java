/*
 * Image view variant whose shader helper is a RoundShader built with the current corner radius,
 * which starts at 0.
 */
package com.lorvelix.ui.view.circleimage;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageView extends ShaderImageView {

    int mConnerRadius = 0;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the radius for helpers created later and also pushes it into the existing helper when
     * that helper is a RoundShader.
     */
    public void setConnerRadius(int connerRadius){
        this.mConnerRadius = connerRadius;
        if (getPathHelper() != null && getPathHelper() instanceof RoundShader) {
            ((RoundShader) getPathHelper()).setConnerRadius(connerRadius);
        }
    }

    @Override
    protected ShaderHelper createImageViewHelper() {
        return new RoundShader(mConnerRadius);
    }

}
