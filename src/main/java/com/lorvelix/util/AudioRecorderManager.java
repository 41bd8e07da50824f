package com.lorvelix.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

/**
 * The one voice recorder and the one voice player the app shares, and the folder of received
 * voice messages.
 */
public class AudioRecorderManager {
    private static final String TAG = AudioRecorderManager.class.getSimpleName();
    private static final String VOICE_SUFFIX = ".amr";
    private static MediaRecorder recorder;
    private static MediaPlayer player;

    /**
     * Releases the current recorder, if any, and returns a new unconfigured one.
     */
    public static synchronized MediaRecorder newRecorder() {
        releaseRecorder();
        recorder = new MediaRecorder();
        return recorder;
    }

    /**
     * The current recorder, or null when none is open.
     */
    public static synchronized MediaRecorder getRecorder() {
        return recorder;
    }

    /**
     * Stops and releases the current recorder. A recorder that never started recording throws
     * from stop(); it is released all the same.
     */
    public static synchronized void stopAndRelease() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } finally {
            releaseRecorder();
        }
    }

    /**
     * The shared player, created on first use.
     */
    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /**
     * The shared player, or null when none was created yet.
     */
    public static synchronized MediaPlayer getCurrentPlayer() {
        return player;
    }

    /**
     * Returns the shared player to its idle state, ready for a new data source.
     */
    public static synchronized void resetPlayer() {
        if (player != null) {
            player.reset();
        }
    }

    /**
     * Stops playback of the shared player, if it is playing.
     */
    public static synchronized void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "stop in wrong state");
            }
        }
    }

    /**
     * Length of the audio file in whole seconds, rounded up; 0 when it cannot be read.
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value == null) {
                return 0;
            }
            long millis = Long.parseLong(value);
            return (int) ((millis + 999) / 1000);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "no duration for " + path);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Writes a received voice message to getVoiceDir() + name + getVoiceSuffix() and returns
     * that path, or null when it cannot be written.
     */
    public static String saveAudio(String name, byte[] data) {
        String fileName = name + VOICE_SUFFIX;
        if (!StorageUtils.writeFile(getVoiceDir(), fileName, data)) {
            return null;
        }
        return getVoiceDir() + fileName;
    }

    /**
     * Folder of voice messages, the folder of message media; ends with "/".
     */
    public static String getVoiceDir() {
        return StorageUtils.getDir(StorageUtils.DIR_MESSAGE);
    }

    public static String getVoiceSuffix() {
        return VOICE_SUFFIX;
    }

    private static void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
