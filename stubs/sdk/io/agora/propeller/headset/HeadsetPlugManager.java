// Replacement for the voice-call glue's HeadsetPlugManager (outside code no registry serves): the
// registry of IHeadsetPlugListeners that the headset broadcast receivers report to.
package io.agora.propeller.headset;

import java.util.concurrent.CopyOnWriteArraySet;

public class HeadsetPlugManager {

    public static final int BLUETOOTH = 2;

    private static final HeadsetPlugManager instance = new HeadsetPlugManager();

    private final CopyOnWriteArraySet<IHeadsetPlugListener> listeners = new CopyOnWriteArraySet<IHeadsetPlugListener>();

    private HeadsetPlugManager() {
    }

    public static HeadsetPlugManager getInstance() {
        return instance;
    }

    public void registerHeadsetPlugListener(IHeadsetPlugListener listener) {
        listeners.add(listener);
    }

    public void unregisterHeadsetPlugListener(IHeadsetPlugListener listener) {
        listeners.remove(listener);
    }

    public void notifyHeadsetPlugged(boolean plugged, Object... data) {
        for (IHeadsetPlugListener listener : listeners) {
            listener.notifyHeadsetPlugged(plugged, data);
        }
    }
}
