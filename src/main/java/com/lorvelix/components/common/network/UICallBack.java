/*
 * Base callback that hands network results to subclasses on the main thread. A call already on the
 * main thread runs the subclass code directly. A call from another thread is posted through
 * MainThreadUtil. A failure first goes to onTipError with its message, then to onUICallBack with
 * null, so subclasses see a null result for any failure.
 */
package com.lorvelix.components.common.network;

import android.os.Handler;
import android.os.Looper;

import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.util.Logger;

/**
 * 用于请求数据后的UI更新
 *
 */
public abstract class UICallBack<SResult> implements NetCallback<SResult, String> {

    /**
     * Shared by all instances and set once, by whichever constructor runs first.
     */
    private static Thread mUIThread;
    private static volatile Handler sHandler;

    /**
     * Double-checked locking on the class, together with the volatile handler, lets only one
     * thread set the shared fields.
     */
    public UICallBack() {
        if (sHandler == null) {
            synchronized (UICallBack.class) {
                if (sHandler == null) {
                    mUIThread = Looper.getMainLooper().getThread();
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    @Override
    public void onSuccess(final SResult result) {
        Thread curThread = Thread.currentThread();
        // Compares against the main looper's thread, so code already on the main thread runs
        // synchronously without a post.
        if (curThread == mUIThread) {
            onUICallBack(result);
        } else {
            // 非UI线程时切回UI线程执行
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    onUICallBack(result);
                }
            });
        }
    }

    @Override
    public void onFailed(final String result) {
        Thread curThread = Thread.currentThread();
        if (curThread == mUIThread) {
            // The error hook runs before onUICallBack(null), so a subclass can show the message
            // before reacting to the missing result.
            onTipError(result);
            onUICallBack(null);
        } else {
            // 非UI线程时切回UI线程执行
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose("jjjjjjj","show---");
                    onTipError(result);
                    onUICallBack(null);
                }
            });
        }
    }

    /**
     * Does nothing by default; subclasses override it to display the failure text.
     */
    protected void onTipError(String strError) {
    }

    abstract public void onUICallBack(SResult sResult);
}
