package com.lorvelix.happy.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Process;

import com.lorvelix.happy.ui.activity.GameRoomActivity;

import io.agora.rtc.RtcEngine;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.Cocos2dBridge;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

public class VoiceTest extends RoomTestCase {

    /** The game joins a voice channel, opens and closes the mic and leaves; the speaker follows a wired headset. */
    @Test
    public void gameVoiceAndHeadset() {
        GameRoomActivity room = openRoom(tapGame(signIn("13900006601", "pw6601"), "你画我猜"));
        RtcEngine engine = room.getOrCreateWorker().getRtcEngine();

        voice("join_channel\",\"channel_name\":\"r6601");
        waitFor("joined, mic off", () -> "r6601".equals(engine.getChannel()) && engine.isLocalAudioMuted());
        voice("open_mic");
        waitFor("mic on", () -> !engine.isLocalAudioMuted());
        voice("close_mic");
        waitFor("mic off", engine::isLocalAudioMuted);

        headset(0);
        waitFor("speaker on without a headset", engine::isSpeakerphoneEnabled);
        headset(1);
        waitFor("speaker off with a headset", () -> !engine.isSpeakerphoneEnabled());

        voice("leave_channel");
        waitFor("left", () -> engine.getChannel() == null);
    }

    /** Without the microphone permission the room asks for it; a denial closes the room. */
    @Test
    public void micDenialClosesTheRoom() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        GameRoomActivity room = openRoom(tapGame(signIn("13900006611", "pw6611"), "你画我猜"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        String[] asked = shadowOf(room).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked);
        room.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void voice(String type) {
        Cocos2dBridge.handleAction("{\"action\":\"cocos_voice\",\"type\":\"" + type + "\"}");
    }

    private static void headset(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state));
    }
}
