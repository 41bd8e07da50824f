// Stand-in for the Agora voice SDK's RtcEngine: the native voice engine cannot run here, so it
// answers as an engine that never initialised: every call returns ERR_NOT_INITIALIZED (-7),
// nothing is joined or played, and no event is raised on the handler.
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

    private static final int ERR_NOT_INITIALIZED = 7;

    private RtcEngine() {
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine();
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        return -ERR_NOT_INITIALIZED;
    }

    public int leaveChannel() {
        return -ERR_NOT_INITIALIZED;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return -ERR_NOT_INITIALIZED;
    }

    public int muteLocalAudioStream(boolean muted) {
        return -ERR_NOT_INITIALIZED;
    }

    public int enableAudio() {
        return -ERR_NOT_INITIALIZED;
    }

    public int disableAudio() {
        return -ERR_NOT_INITIALIZED;
    }
}
