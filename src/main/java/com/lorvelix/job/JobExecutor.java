/*
 * Wraps a ThreadPoolExecutor that runs BackgroundTask jobs. It keeps each task's Future so the
 * task can be cancelled later, and it arms a main-thread timer for every task with a positive
 * timeout. execute schedules the timer, submits the task's Runnable and records the future. cancel
 * removes the future, interrupts it and drops the runnable from the pool. When the timer fires, a
 * task that has not finished running gets onTimeoutBeforeRun, and every timed-out task is then
 * cancelled.
 */
package com.lorvelix.job;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class JobExecutor {
    protected static final String TAG = JobExecutor.class.getSimpleName();

    /**
     * Weak keys let a task that nothing else references be collected without an explicit cancel.
     * Access is guarded by synchronizing on the map.
     */
    private WeakHashMap<BackgroundTask, Future<?>> futures = new WeakHashMap<>();

    private ThreadPoolExecutor pool;
    /**
     * At most 128 jobs can wait here, and the pool starts threads beyond the core size only once
     * this queue is full.
     */
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    static final int TIMEOUT = 1;

    /**
     * An {@link android.os.Handler} to monitor the timeout of the submitted {@link Runnable}.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This handler is separate from BackgroundTask's, so the shared TIMEOUT code
                // cannot mix the two up.
                case TIMEOUT:
                    BackgroundTask task = (BackgroundTask) msg.obj;

                    if (task != null) {
                        if(!task.isExecuted()){
                            task.onTimeoutBeforeRun();
                        }
                        // cancel also marks the task cancelled, which suppresses any later
                        // onTimeout from the task's own handler.
                        task.cancel();
                    }
                    break;
            }
        }
    };

    private JobExecutor() {

    }

    public JobExecutor(final int corePoolSize, int maxPoolSize, boolean allowCoreThreadTimeOut, long keepAliveTime, final int threadPriority) {
        pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setPriority(threadPriority);
                        return thread;
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        e.remove(r);
                    }
                });


        // allowCoreThreadTimeOut exists only from level 9, so on older platforms core threads stay
        // alive.
        if (Build.VERSION.SDK_INT >= 9) {
            pool.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
        }
    }

    public JobExecutor(final int corePoolSize, int maxPoolSize, long keepAliveTime, final int threadPriority) {
        this(corePoolSize, maxPoolSize, false, keepAliveTime, threadPriority);
    }

    public void execute(BackgroundTask task) {
        if (task != null) {
            // With the default of 120000 ms, the message fires two minutes after submission,
            // whether the job is then queued, running or done.
            if(task.getTimeout()>0){
                Message msg = handler.obtainMessage(TIMEOUT, task);
                handler.sendMessageDelayed(msg, task.getTimeout());
            }

            Future<?> future = pool.submit(task.getTask());
            // Rebinding makes the task's own cancel and completion cleanup target this executor.
            task.setExecutor(this);
            synchronized (futures) {
                futures.put(task, future);
            }
        }
    }

    public void cancel(BackgroundTask task) {
        if (task != null) {
            Future<?> future;
            synchronized (futures) {
                future = futures.remove(task);
            }
            if (future != null) {
                // Passing true interrupts a running job, and a job still queued will not start.
                future.cancel(true);
            }
            pool.remove(task.getTask());
        }
    }

}
