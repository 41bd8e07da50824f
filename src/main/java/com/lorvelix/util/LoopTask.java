package com.lorvelix.util;

/**
 * A worker thread that calls onLoop until stopped. onLoop may call waitForWork to sleep until the
 * next signal; a signal sent while no one waits is kept, so it is not lost.
 */
public abstract class LoopTask {
    private final String name;
    private final Object lock = new Object();
    private volatile Thread thread;
    private volatile boolean running = false;
    private boolean signaled = false;

    public LoopTask(String name) {
        this.name = name;
    }

    public abstract void onLoop();

    /**
     * Starts the thread; does nothing while it is already running.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running && thread == Thread.currentThread()) {
                    onLoop();
                }
                Logger.info(name, "loop ended");
            }
        }, name);
        running = true;
        thread.start();
    }

    /**
     * Ends the loop after the current onLoop and wakes a waiting thread.
     */
    public synchronized void stop() {
        running = false;
        signal();
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }

    protected void waitForWork() {
        synchronized (lock) {
            while (!signaled && running) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            signaled = false;
        }
    }
}
