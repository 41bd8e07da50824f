/*
 * Keeps one process-wide list of pending callbacks keyed by their start value, which PacketManager
 * looks up by request serial. A callback is added when a request awaits a reply and taken out by
 * serial, so a second lookup of the same serial returns null.
 */
package com.lorvelix.connection;

import com.lorvelix.callback.TaskBase;

import java.util.LinkedList;

public class CallbackManager {
    private LinkedList<TaskBase> callbacks;
    private static CallbackManager instance;

    private CallbackManager() {
        callbacks = new LinkedList<TaskBase>();
    }

    public static CallbackManager getInstance() {
        synchronized (CallbackManager.class) {
            if (instance == null) {
                instance = new CallbackManager();
            }
            return instance;
        }
    }

    /**
     * A null callback is ignored, and one whose start equals an entry already held is dropped, so
     * the first callback registered for a serial wins.
     */
    public synchronized void add(TaskBase callback) {
        if (callback != null) {
            boolean exist = false;
            if (callbacks.size() > 0) {
                for (int i = 0; i < callbacks.size(); i++) {
                    if (callbacks.get(i).start == callback.start) {
                        exist = true;
                        break;
                    }
                }
            }
            if (!exist) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Removes and returns the first callback whose start matches serialId, or null when none does.
     */
    public synchronized TaskBase remove(long serialId) {
        TaskBase callback = null;
        for (int i = 0; i < callbacks.size(); i++) {
            if (serialId == callbacks.get(i).start) {
                callback = callbacks.remove(i);
                break;
            }
        }
        return callback;
    }


}
