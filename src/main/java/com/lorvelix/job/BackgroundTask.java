/*
 * Base for a unit of work run on a JobExecutor: subclasses implement doInBackground and call
 * submit. Their timeout callbacks arrive on the main thread. The executor queues the wrapped
 * Runnable rather than the task itself. Once the work finishes, the Runnable posts to this class's
 * main-thread handler and unregisters the task from its executor. Separately, the executor
 * schedules a timeout that cancels the task.
 */
package com.lorvelix.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

abstract public class BackgroundTask {

    protected static final String TAG = BackgroundTask.class.getSimpleName();

    private static int counter = 0;

    /**
     * Names are numbered in construction order from a shared static counter.
     */
    private String name = "Job-" + (counter++);
    private JobExecutor executor = null;
    private boolean cancelled;
    /**
     * Milliseconds before the executor's timeout fires. 120000 is two minutes, and zero or less
     * schedules no timeout.
     */
    private long timeout = 120000;
    private boolean executed;

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            doInBackground();
            executed = true;
            // As a result, onTimeout runs on the main thread after doInBackground completes,
            // unless cancel has been called by then.
            handler.sendMessage(handler.obtainMessage(JobExecutor.TIMEOUT, BackgroundTask.this));
            if (executor != null) {
                executor.cancel(BackgroundTask.this);
            }
        }
    };

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JobExecutor.TIMEOUT:
                    BackgroundTask task = (BackgroundTask) msg.obj;
                    if (!task.isCancelled()) {
                        task.onTimeout();
                    }
                    break;
            }
        }
    };

    public BackgroundTask() {
        // Defaults to the shared pool; execute replaces it with whichever executor actually runs
        // the task.
        executor = BackgroundExecutor.getInstance();
    }

    public void cancel() {
        if (executor != null) {
            executor.cancel(this);
        }
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public BackgroundTask submit() {
        if (executor == null) {
            // Returns null only when no executor is set; otherwise it returns this, so calls can
            // be chained.
            return null;
        }

        executor.execute(this);
        return this;
    }

    public long getTimeout() {
        return timeout;
    }

    public Runnable getTask() {
        return task;
    }

    abstract protected void doInBackground();

    public boolean isExecuted(){
        return executed;
    }

    protected void onTimeout() {
    }

    public void onTimeoutBeforeRun() {}

    @Override
    protected void finalize() throws Throwable {
        if (executor != null) {
            executor.cancel(this);
        }
        super.finalize();
    }

    public final void setExecutor(JobExecutor executor) {
        this.executor = executor;
    }
}
