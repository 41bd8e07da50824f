// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: the native game engine cannot run
// here, so this is a GL surface with no renderer attached: the place where the game would draw,
// showing nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
