/*
 * Image view variant that supplies a CircleShader as its shader helper through
 * createImageViewHelper; the constructors only pass their arguments to ShaderImageView.
 */
package com.lorvelix.ui.view.circleimage;

import android.content.Context;
import android.util.AttributeSet;

public class CircularImageView extends ShaderImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ShaderHelper createImageViewHelper() {
        return new CircleShader();
    }

}
