// Replacement for the voice-call glue's IHeadsetPlugListener (outside code no registry serves):
// told when a wired or Bluetooth headset comes or goes.
package io.agora.propeller.headset;

public interface IHeadsetPlugListener {

    /**
     * data[0], when present, is the headset kind (HeadsetPlugManager.BLUETOOTH for Bluetooth).
     */
    void notifyHeadsetPlugged(boolean plugged, Object... data);
}
