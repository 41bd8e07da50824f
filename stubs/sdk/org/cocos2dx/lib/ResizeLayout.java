// Stand-in for the Cocos2d-x engine's ResizeLayout: the native game engine cannot run here; the
// plain frame that Cocos2dxActivity sets as its content and that holds the game view.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {

    public ResizeLayout(Context context) {
        super(context);
    }
}
