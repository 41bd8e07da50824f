// Stand-in for the Agora voice SDK's RtcEngine: the native voice engine cannot run here, so no
// sound is captured or played. It keeps what the app set (the joined channel, the local mute,
// the speakerphone, audio on or off), answers 0 as the engine does on success, and raises
// onJoinChannelSuccess on the handler when a channel is joined.
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private volatile String channel;
    private volatile boolean localAudioMuted;
    private volatile boolean speakerphone;
    private volatile boolean audioEnabled = true;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** The stand-in holds no native engine, so there is nothing to release. */
    public static void destroy() {
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        if (handler != null) {
            handler.onJoinChannelSuccess(channelName, uid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    /** The channel joined, or null. */
    public String getChannel() {
        return channel;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }
}
