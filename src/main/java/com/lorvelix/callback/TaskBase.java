/*
 * Holds a start and end value for a task, plus abstract run, success and failure hooks for
 * subclasses.
 */
package com.lorvelix.callback;

public abstract class TaskBase {
    public long start;
    public long end;

    public abstract void run();

    public abstract void onSuccess(Object dataObj);

    public abstract void onFailure(Object msgObj);

    /**
     * Only start is set here, so end keeps its default of 0.
     */
    public TaskBase(long start){
        this.start = start;
    }

    public TaskBase(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
