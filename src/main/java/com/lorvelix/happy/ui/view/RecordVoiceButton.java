/*
 * A hold-to-record voice button. Touch state changes from PressStateTouchListener start or stop a
 * MediaRecorder held by AudioRecorderManager. While recording, two Timers run on background
 * threads: one counts seconds and the other samples loudness. Tick, finish and error events are
 * posted to a main-looper Handler, which forwards them to RecordCallback, while AmplitudeListener
 * is called straight from the timer thread.
 */
package com.lorvelix.happy.ui.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorvelix.happy.ui.verify.PressStateTouchListener;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.AudioRecorderManager;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVoiceButton extends Button {

    private Context context;
    /**
     * Counted up once per second by DurationTask and reset on each start. It is the duration sent
     * with finish and error messages.
     */
    private int recordSeconds = 0;

    private String filePath;
    /**
     * True only between a successful recorder.start() and a stop, error or max-duration event. It
     * gates amplitude reads and the state-4 finish report.
     */
    private boolean recording = false;

    public interface RecordCallback{
        void onTick(int seconds);
        void onFinished(int seconds, String path);
        void onError(int err);
    }

    public interface AmplitudeListener{
        void onAmplitude(int amplitude);
    }

    private RecordCallback callback;
    private AmplitudeListener amplitudeListener;

    private Timer durationTimer = null;
    private Timer amplitudeTimer = null;
    private DurationTask durationTask;
    private AmplitudeTask amplitudeTask;
    /**
     * Being bound to the main looper, the handler runs the callbacks on the UI thread. Code 8112
     * carries the seconds in obj, 8113 carries the seconds in arg1 and the path in obj, and 8114
     * carries arg1 to onError.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.info("RecordVoiceButton", "msg what >>> " + msg.what);
            switch (msg.what) {
                case 8112:
                    if (callback != null)
                        callback.onTick((int) msg.obj);
                    break;
                case 8113:
                    if (callback != null)
                        callback.onFinished(msg.arg1, (String) msg.obj);
                    break;
                case 8114:
                    if (callback != null)
                        callback.onError(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    public void setCallBack(RecordCallback callback, AmplitudeListener amplitudeListener){
        this.callback = callback;
        this.amplitudeListener = amplitudeListener;
    }

    public RecordVoiceButton(Context context) {
        super(context);
        init(context);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        setOnTouchListener(new PressStateTouchListener() {
            @Override
            public void onStateChanged(byte state) {
                switch (state) {
                    case 2:
                        setText("松开 结束");
                        startRecording();
                        break;
                    // Stops recording and reports finish with a null path, so the receiver gets
                    // the duration but no file.
                    case 5:
                        stopRecording();
                        Message m = Message.obtain();
                        m.what = 8113;
                        m.arg1 = recordSeconds;
                        m.obj = null;
                        handler.sendMessage(m);
                        break;
                    case 4:
                        // The flag is read before stopRecording, which clears it. A finish with
                        // the file path is sent only if a recording was actually running.
                        boolean wasRecording = recording;
                        stopRecording();
                        if (!wasRecording)
                            break;
                        Message m2 = Message.obtain();
                        m2.what = 8113;
                        m2.arg1 = recordSeconds;
                        m2.obj = filePath;
                        handler.sendMessage(m2);
                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * Does nothing unless AudioRecorderManager holds a recorder. Cancelled Timers cannot be
     * rescheduled, so they are nulled and startRecording creates new ones.
     */
    private void stopRecording() {
        if (AudioRecorderManager.getRecorder() != null) {
            try {
                if (durationTask != null) {
                    durationTask.cancel();
                    durationTask = null;
                }
                if (durationTimer != null) {
                    durationTimer.cancel();
                    durationTimer = null;
                }
                if (amplitudeTask != null) {
                    amplitudeTask.cancel();
                    amplitudeTask = null;
                }
                if (amplitudeTimer != null) {
                    amplitudeTimer.cancel();
                    amplitudeTimer = null;
                }
                recording = false;
                AudioRecorderManager.stopAndRelease();

                setText("按住 说话");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("RecordVoiceButton", "stop() or release() failed");
                // Clearing the path here means a finish report sent after a failed stop carries no
                // file.
                filePath = null;
                setText("按住 说话");
            }
            recording = false;
        }
    }

    private void startRecording() {
        filePath = StorageUtils.getVoiceFilePath(UserSession.getCurrentUser().jid);
        File file = new File(filePath);
        // A failure to create the file is only logged; the recorder setup below then reports any
        // resulting error through the 8114 message.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.error("RecordVoiceButton", "create file failed");
            }
        }

        try {
            MediaRecorder recorder = AudioRecorderManager.newRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder, then
            // output file, then prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setMaxDuration(60 * 1000);//60s
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // When the 60-second cap is hit, finish is reported with the current path and
                    // the recording flag is cleared.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        if (amplitudeTimer != null) {
                            durationTask.cancel();
                        }
                        Message msg = Message.obtain();
                        msg.what = 8113;
                        msg.arg1 = recordSeconds;
                        msg.obj = filePath;
                        RecordVoiceButton.this.handler.sendMessage(msg);
                        recording = false;
                    }
                    Logger.error("RecordVoiceButton", "Info :" + what);
                }
            });
            recorder.prepare();

            recordSeconds = 0;
            durationTimer = new Timer();
            durationTask = new DurationTask();
            // The delay of 0 makes the first tick fire at once, so the count reads 1 straight
            // away. After 2.5 seconds, ticks at 0, 1 and 2 seconds give 3.
            durationTimer.schedule(durationTask, 0, 1000);

            amplitudeTimer = new Timer();
            amplitudeTask = new AmplitudeTask();
            // Samples loudness every 50 ms, which is about 20 readings a second.
            amplitudeTimer.schedule(amplitudeTask, 0, 50);

            recorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("RecordVoiceButton", "prepare() or start() failed");
            Message m = Message.obtain();
            m.what = 8114;
            m.arg1 = recordSeconds;
            // On failure the error callback gets recordSeconds as its code, and the path travels
            // in obj.
            m.obj = filePath;
            handler.sendMessage(m);
            recording = false;
        }
    }


    private class DurationTask extends TimerTask {
        @Override
        public void run() {
            recordSeconds++;
            Message m = Message.obtain();
            m.what = 8112;
            m.obj = recordSeconds;
            handler.sendMessage(m);
        }
    }

    class AmplitudeTask extends TimerTask {

        @Override
        public void run() {
            if (amplitudeListener != null) {
                int amplitude = getRecordingSoundValue() / 1;
                int amp = 0;
                // Converts the peak amplitude to 20·log10 of it. For example, 1000 gives 60 and
                // 32767 gives about 90, while any value of 1 or less gives 0.
                if (amplitude > 1)
                    amp = (int) (20 * Math.log10(amplitude));
                Logger.info("WLTest", "声音分贝：" + amp);
                amplitudeListener.onAmplitude(amp);
            }
        }
    }

    private int getRecordingSoundValue() {
        // getMaxAmplitude returns the peak since the previous call, so each 50 ms sample covers
        // only its own interval. It returns 0 when no recorder exists or recording has stopped.
        if(AudioRecorderManager.getRecorder()!=null && recording) return AudioRecorderManager.getRecorder().getMaxAmplitude();
        return 0;
    }
}
