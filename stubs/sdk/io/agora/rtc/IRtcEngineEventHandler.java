// Stand-in for the Agora voice SDK's IRtcEngineEventHandler: the native voice engine cannot run
// here; the callbacks the engine would raise (empty by default, overridden by the app's glue)
// and the AudioVolumeInfo record of a volume report.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onConnectionLost() {
    }
}
