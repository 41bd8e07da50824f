package com.lorvelix.util;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a list of Handlers and sends each of them a Message whose what is the number given to
 * the constructor. Handlers may be added, removed and notified from any thread.
 */
public class HandlerNotifier {
    protected final int what;
    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public HandlerNotifier(int what) {
        this.what = what;
    }

    public void addHandler(Handler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void register(Handler handler) {
        addHandler(handler);
    }

    public void unregister(Handler handler) {
        removeHandler(handler);
    }

    public void registerHandler(Handler handler) {
        addHandler(handler);
    }

    public void unregisterHandler(Handler handler) {
        removeHandler(handler);
    }

    protected void notifyHandlers(Object obj) {
        notifyHandlers(0, obj);
    }

    protected void notifyHandlers(int arg1, Object obj) {
        for (Handler handler : handlers) {
            handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
        }
    }
}
