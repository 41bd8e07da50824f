/*
 * Records microphone audio as AAC into record.aac under a configurable directory and reports
 * progress. start prepares a MediaRecorder and begins a handler loop that every pollInterval ms
 * turns peak amplitude into decibels and reports elapsed time. stop releases the recorder, which
 * also ends that loop, and reports the file path with whole seconds recorded. setDirectory must
 * run before start so outputPath is set.
 */
package com.lorvelix.happy.ui.tools;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private MediaRecorder recorder;
    private String directory;

    private String outputPath;

    private RecordListener listener;

    private int maxDuration;
    //分贝除数，数值越大分贝值越小
    private int amplitudeDivisor = 1;

    private long startTime;
    private long stopTime;

    /**
     * Every message triggers one sample; sampleAmplitude reposts itself, so the loop continues
     * only while recorder is non-null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            sampleAmplitude();
        }
    };

    //单位ms采样间隔
    private int pollInterval = 100;


    /**
     * Appends a trailing separator so the file name can be concatenated, and creates missing
     * parent directories.
     */
    public void setDirectory(String directory) {
        this.directory = directory;
        if (!this.directory.endsWith(File.separator)) {
            this.directory += File.separator;
        }

        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        outputPath = this.directory + "record.aac";
    }

    public void start() {
        // Ignored while a recorder already exists, so repeated calls do not restart recording.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(6);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputPath);
            recorder.setMaxDuration(maxDuration);
            try {
                recorder.prepare();
                recorder.start();
                startTime = System.currentTimeMillis();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
            if (recorder == null) {
                Log.e("AudioRecorder", "AudioRecord初始化失败");
            }
            handler.sendEmptyMessage(0);
        }
    }

    private void sampleAmplitude() {
        if (recorder != null) {
            // db = 20 * log10(peak / divisor). Example: peak 1000 with divisor 1 gives 60 dB; a
            // ratio of 1 or less reports 0.
            double ratio = (double) recorder.getMaxAmplitude() / amplitudeDivisor;
            double db = 0;// 分贝
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            Log.d("AudioRecorder", "分贝值：" + db);
            if (listener != null) {
                listener.onAmplitude(db);
                listener.onDuration(System.currentTimeMillis() - startTime);
            }
            handler.sendEmptyMessageDelayed(0, pollInterval);
        }
    }

    public void stop() {
        if (recorder != null) {
            stopTime = System.currentTimeMillis();
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
            // Seconds are truncated: 2900 ms reports 2.
            if (listener != null)
                listener.onFinished(outputPath, (int) ((stopTime - startTime) / 1000));
        }
    }

    /**
     * Same as stop, so the file is kept and onFinished still fires.
     */
    public void cancel() {
        stop();
    }


    public void setMaxDuration(int duration) {
        this.maxDuration = duration;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {
        void onAmplitude(double db);

        void onDuration(long time);

        void onFinished(String filepath, int seconds);
    }

}
