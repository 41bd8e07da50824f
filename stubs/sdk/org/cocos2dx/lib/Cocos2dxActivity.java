// Stand-in for the Cocos2d-x engine's Cocos2dxActivity as this app customised it (a base of the
// app's own QDActivity): the native game engine cannot run here, so it does the engine's visible
// part only. onCreate sets a ResizeLayout holding the view from onCreateView() as the content;
// no scene is ever drawn in it. The "GL thread" is the main thread: runOnGLThread posts to the
// main looper. screenClip reports no picture (null), as there is no GL frame to read.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.ui.activity.QDActivity;

public abstract class Cocos2dxActivity extends QDActivity {

    private static Context sContext;

    private final Handler mGLHandler = new Handler(Looper.getMainLooper());
    private ResizeLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new ResizeLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }

    /**
     * Delivers the game picture to callback on the main thread; with no engine there is none, so
     * it delivers null.
     */
    public void screenClip(final UICallBack<Bitmap> callback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                callback.onUICallBack(null);
            }
        });
    }
}
