/*
 * A process-wide pool for background tasks, created lazily on first use with double-checked
 * locking on the volatile instance field.
 */
package com.lorvelix.job;

import com.lorvelix.util.Logger;

public class BackgroundExecutor extends JobExecutor {

    protected static final String TAG = BackgroundExecutor.class.getSimpleName();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On a 4-core device this gives 5 core threads and at most 9 threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static volatile BackgroundExecutor instance;

    private BackgroundExecutor() {
        // Threads beyond the core count end after 1 idle second, and every thread runs at priority
        // 10.
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, 10);
        Logger.info(TAG, "CPU_COUNT:" + CPU_COUNT);
    }

    public static BackgroundExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (BackgroundExecutor.class) {
            if (instance == null) {
                instance = new BackgroundExecutor();
            }
        }
        return instance;
    }

}
