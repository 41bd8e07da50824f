// Replacement for the voice-call glue's AGEventHandler (outside code no registry serves): what an
// activity implements to hear the voice engine's events through MyEngineEventHandler.
package io.agora.openacall.model;

public interface AGEventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    /**
     * Other engine events: 7 remote mute (uid, muted), 8 volume report (AudioVolumeInfo[]),
     * 13 connection state (3 = network connection lost).
     */
    void onExtraCallback(int type, Object... data);
}
