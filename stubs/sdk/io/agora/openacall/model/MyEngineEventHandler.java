// Replacement for the voice-call glue's MyEngineEventHandler (outside code no registry serves):
// hands the voice engine one IRtcEngineEventHandler and forwards its events to every registered
// AGEventHandler.
package io.agora.openacall.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArraySet;

public class MyEngineEventHandler {

    private static final int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;
    private static final int EVENT_TYPE_ON_SPEAKER_STATS = 8;
    private static final int EVENT_TYPE_ON_APP_ERROR = 13;
    private static final int NO_NETWORK_CONNECTION = 3;

    private final CopyOnWriteArraySet<AGEventHandler> handlers = new CopyOnWriteArraySet<AGEventHandler>();

    public void addEventHandler(AGEventHandler handler) {
        handlers.add(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : handlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (AGEventHandler handler : handlers) {
                handler.onExtraCallback(EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (AGEventHandler handler : handlers) {
                handler.onExtraCallback(EVENT_TYPE_ON_SPEAKER_STATS, (Object) speakers);
            }
        }

        @Override
        public void onConnectionLost() {
            for (AGEventHandler handler : handlers) {
                handler.onExtraCallback(EVENT_TYPE_ON_APP_ERROR, NO_NETWORK_CONNECTION);
            }
        }
    };
}
