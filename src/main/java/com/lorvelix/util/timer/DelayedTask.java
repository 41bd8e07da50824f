/*
 * Runs onTrigger once, delay milliseconds after construction, on a Timer background thread,
 * because scheduling starts in the constructor. Each instance owns one Timer, which is cancelled
 * after the trigger even if onTrigger throws.
 */
package com.lorvelix.util.timer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayedTask {
	private TimerTask task;
	private Timer timer = null;
	protected int delay;
	
	protected String tag;
	
	public DelayedTask(String tag, int delay){
        setup(tag,delay);
    }
	
	private void setup(String tag, int delay){
		this.delay = delay;
		this.tag = tag;
        schedule();
    }

    private void schedule(){
        timer = new Timer();
        final Timer t = timer;
        task = new TimerTask(){
            @Override
            public void run(){
                try {
                    onTrigger();
                } finally {
                    t.cancel();
                }
            }
        };
        timer.schedule(task, delay);
    }

    /**
     * Stops a pending trigger; calling it again does nothing.
     */
    public void cancel(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    protected abstract void onTrigger();
}
