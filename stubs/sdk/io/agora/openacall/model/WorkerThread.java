// Replacement for the voice-call glue's WorkerThread (outside code no registry serves): a thread
// with its own looper that owns the voice engine (the RtcEngine stand-in) and runs channel joins
// and leaves on itself.
package io.agora.openacall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.RtcEngine;

public class WorkerThread extends Thread {

    private static final String APP_ID = "YOUR_AGORA_APP_ID";

    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private Handler mWorkerHandler;
    private boolean mReady;
    private RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            mWorkerHandler = new Handler(Looper.myLooper());
            mReady = true;
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * Blocks until run() has set up the looper.
     */
    public final synchronized void waitForReady() {
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Ends the looper once what is already posted has run, so run() returns and the thread ends.
     */
    public final synchronized void exit() {
        if (mWorkerHandler != null) {
            mWorkerHandler.getLooper().quitSafely();
        }
    }

    public final void joinChannel(final String channel, final int uid) {
        if (Thread.currentThread() != this) {
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    joinChannel(channel, uid);
                }
            });
            return;
        }
        getRtcEngine().joinChannel(null, channel, "", uid);
        mEngineConfig.mChannel = channel;
        mEngineConfig.mUid = uid;
    }

    public final void leaveChannel(final String channel) {
        if (Thread.currentThread() != this) {
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    leaveChannel(channel);
                }
            });
            return;
        }
        getRtcEngine().leaveChannel();
        mEngineConfig.mChannel = null;
    }

    public final synchronized RtcEngine getRtcEngine() {
        if (mRtcEngine == null) {
            mRtcEngine = RtcEngine.create(mContext, APP_ID, mEngineEventHandler.mRtcEventHandler);
        }
        return mRtcEngine;
    }

    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public final MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }
}
