/*
 * A press-and-hold voice recorder that returns the path of its recording to the caller. Pressing
 * the button sets recording and plays an AnimationView. When that animation ends, onAnimationEnd
 * starts the AudioRecorder, but only if the button is still held; recordings are capped at ten
 * seconds. Releasing the button cancels the recorder and resets the UI. The recorder's callbacks
 * drive the progress ring and the animation scale, and onFinished either shows a toast for
 * recordings under two seconds or finishes with RESULT_OK and the file path.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.AudioRecorder;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.AnimationView;
import com.lorvelix.happy.ui.view.CircleProgressBar;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.StorageUtils;

import java.io.IOException;

public class SpeechActivity extends QDActivity implements View.OnClickListener ,AudioRecorder.RecordListener,AnimationView.OnAnimationEndListener{

    private static final String TAG = SpeechActivity.class.getSimpleName();
    private Button   welcomeButton;
    private TextView hintTitle;
    private RelativeLayout volumeAnimLayout;
    AudioRecorder recorder;
    private AnimationView animationView;
    private CircleProgressBar progressView;
    /**
     * Set by the touch listener and read by onAnimationEnd, which uses it to decide whether
     * recording should start once the animation ends.
     */
    private volatile boolean recording = false;
    private View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_components_chance_speech);
        // Prepare and release a throwaway recorder before any real recording starts
        MediaRecorder recorder = new MediaRecorder();
        // Any IOException or RuntimeException from prepare is printed and ignored, and the finally
        // block releases the recorder whether or not prepare succeeded.
        try {
            recorder.prepare();
        }catch (IOException | RuntimeException e){
            e.printStackTrace();
        }finally {
            recorder.release();
        }

        initViews();
    }

    private void initViews(){
        // An optional extra naming an image file; when present, it is decoded and used as the root
        // layout's background.
        String path = getIntent().getStringExtra("SPEECH_BACKGROUND_KEY");
        if (!TextUtils.isEmpty(path)) {
            Drawable drawable = new BitmapDrawable(
                    BitmapFactory.decodeFile(path));
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.speech_root_layout);
            rl.setBackgroundDrawable(drawable);
        }
        mTintManager.setStatusBarTintResource(android.R.color.transparent);
        welcomeButton = (Button) findViewById(R.id.welcome_speech_btn);
        welcomeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press only starts the animation. Recording begins later, in onAnimationEnd, if
                // the button is still held by then.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    recording = true;
                    startAnimation();
                }else if(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL){
                    // Releasing or cancelling clears the flag first, so an animation that ends
                    // afterwards does not start recording.
                    recording = false;
                    stopRecording();
                    if(animationView.isAnimating()){
                        resetUi();
                    }

                }
                // Returning false leaves the touch event unconsumed, so the button's own handling
                // still runs.
                return false;
            }
        });
        progressView = (CircleProgressBar)findViewById(R.id.progress_view);
        volumeAnimLayout = (RelativeLayout)findViewById(R.id.speech_volume_anim_layout);

        hintTitle = (TextView)findViewById(R.id.welcome_hint_title_text);
        closeButton = findViewById(R.id.welcome_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.welcome_speech_btn:

                break;
        }
    }

    private void startAnimation(){
        hintTitle.setVisibility(View.INVISIBLE);
        // A new AnimationView is added on each press. The field always points at the newest one,
        // which is the one resetUi and stopAnimation act on.
        animationView = new AnimationView(this);
        volumeAnimLayout.addView(animationView);
        // Keeps the progress ring drawn above the animation view that was just added.
        progressView.bringToFront();
        animationView.setListener(this);
        animationView.start();
    }

    private void resetUi(){
        if(animationView != null){
            animationView.stop();
            animationView.setVisibility(View.GONE);
        }
        hintTitle.setVisibility(View.VISIBLE);
    }

    private void stopAnimation(){
        if(animationView != null)
            animationView.stop();

    }

    private void startRecording(){
        // The AudioRecorder is created once, with this activity as its listener and a directory
        // under the cache path; the ten-second limit is applied again on every start.
        if(recorder == null){
            recorder = new AudioRecorder();
            recorder.setListener(this);
            recorder.setDirectory(StorageUtils.getCachePath() + "myaudio");
        }
        recorder.setMaxDuration(10*1000);
        recorder.start();
    }

    private void stopRecording(){
        if(recorder != null){
            recorder.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    protected void onPause() {
        resetUi();
        stopRecording();
        super.onPause();
    }

    @Override
    public void onDuration(long millis) {
        // Converts elapsed time to a percentage of ten seconds. For example, 2500 ms gives 25.
        progressView.setProgressByAni(millis/10000.0f*100,100);
        // Stops once the elapsed time is within 500 ms of ten seconds. For example, 9600 ms gives
        // a difference of 400, which stops the recording.
        if(Math.abs(10*1000-millis)<500)
            stopRecording();
    }

    @Override
    public void onAmplitude(double amplitude) {
        // Non-positive readings are skipped and leave the current scale unchanged.
        if(amplitude <= 0) return;
        // Maps amplitude onto a scale clamped to the range 1 to 2.6. For example, 50 gives 1.3, 20
        // gives 0.52 which is raised to 1, and 200 gives 5.2 which is capped at 2.6.
        double d = amplitude/100.f*2.6f;
        final float scale = Math.min(Math.max((float)d,1),2.6f);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animationView.setScaleSize(scale);
            }
        });

    }

    @Override
    public void onFinished(final String absPath,final int seconds) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recordings shorter than two seconds reset the UI and keep the screen open for
                // another try; longer ones return their path as "path".
                if(seconds < 2){
                    ToastHelper.showErrorToast(SpeechActivity.this,"时间太短，请重试",Toast.LENGTH_SHORT);
                    resetUi();
                }else {
                    resetUi();
                    Intent intent = new Intent();
                    intent.putExtra("path",absPath);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Animation and recording are stopped on every finish, whether it comes from the close
        // button, a result or the back key, and the screen fades out.
        super.finish();
        stopAnimation();
        stopRecording();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onAnimationEnd() {
        // Recording starts only if the button is still held when the animation completes.
        if(recording)
            startRecording();
    }
}
