/*
 * Image view clipped to the chat photo shape: the constructor sets that drawable as the
 * PorterShapeImageView mask.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvelix.happy.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

public class HorizontalImageItemView extends PorterShapeImageView {
    public HorizontalImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSiShape(R.drawable.chat_photo_mask);
    }
}
