/*
 * Plays voice files one at a time through the single MediaPlayer held by AudioRecorderManager.
 * play turns a bare name into a full path, and prepareAndStart then stops whatever was playing,
 * stores the caller's CompletionListener under that path and starts playback synchronously.
 * stopAll walks the listeners map to tell earlier callers that their playback was stopped.
 * Completion or an IOException removes the entry and calls onComplete or onError.
 */
package com.lorvelix.happy.presenter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.lorvelix.util.AudioRecorderManager;
import com.lorvelix.util.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.WeakHashMap;

public class AudioPlayer{
    private static final String TAG = AudioPlayer.class.getSimpleName();
    /**
     * Keyed by resolved path, so a second play of the same path replaces its listener.
     */
    private WeakHashMap<String, CompletionListener> listeners = new WeakHashMap<String, CompletionListener>();

    private AudioPlayer(){}

    /**
     * The holder class is loaded on the first call, so the JVM's class initialisation creates the
     * instance lazily and only once.
     */
    public static AudioPlayer getInstance() {
        return InstanceHolder.instance;
    }

    public int play(String path, CompletionListener listener){
        String realPath = resolvePath(path);
        return prepareAndStart(realPath, listener);
    }

    public interface CompletionListener {
        public void onComplete();

        public void onError();

        public void onStop();
    }

    /**
     * Returns the duration in milliseconds from MediaPlayer.getDuration, or 0 when setting the
     * source or preparing throws IOException. Other exceptions are not caught and reach the
     * caller.
     */
    public int prepareAndStart(final String path, final CompletionListener listener){
        // Stopping first gives every earlier listener onStop before the new one is stored, so the
        // new listener is not stopped by its own call.
        stopAll();
        if (AudioRecorderManager.getCurrentPlayer()!=null) {
            AudioRecorderManager.stop();
        }

        listeners.put(path, listener);

        int duration = 0;
        final MediaPlayer audioPlayer = AudioRecorderManager.getPlayer();
        Logger.info(TAG,"audioPlayer address:"+audioPlayer);

        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        audioPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaplayer) {
                listeners.remove(path);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });

        try {
            AudioRecorderManager.resetPlayer();
            audioPlayer.setDataSource(path);
            audioPlayer.prepare();
            duration = audioPlayer.getDuration();
            audioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            listeners.remove(path);
            if (listener != null) listener.onError();
        }

        return duration;
    }

    /**
     * Each non-null listener triggers AudioRecorderManager.stop() and then onStop. The map is
     * cleared afterwards, so each listener is told once.
     */
    public void stopAll(){
        Iterator iters=listeners.keySet().iterator();
        while(iters.hasNext()){
            String key = (String) iters.next();
            CompletionListener listener = listeners.get(key);
            if (listener!=null) {
                AudioRecorderManager.stop();
                listener.onStop();
            }
        }
        listeners.clear();
    }

    private String resolvePath(String path){
        String finalPath = path;
        // A path already under the voice directory is used as it is. Otherwise "abc" becomes the
        // voice directory followed by "abc" and the voice suffix.
        if (!path.startsWith(AudioRecorderManager.getVoiceDir())) {
            finalPath = AudioRecorderManager.getVoiceDir() + path + AudioRecorderManager.getVoiceSuffix();
        }
        return finalPath;
    }

    private static class InstanceHolder {
        private static AudioPlayer instance= new AudioPlayer();
    }


}
