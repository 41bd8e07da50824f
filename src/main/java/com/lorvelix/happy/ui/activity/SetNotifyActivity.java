/*
 * Shows five notification switches and writes each change straight to UserPrefs under its own
 * boolean key. onCreate loads the stored values first, defaulting to on for msg_notify, msg_detail
 * and night and to off for voice and vibrate, and only then attaches one shared listener.
 * updateDetailEnabled greys out the detail switch and its label whenever the main notify switch is
 * off.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvelix.common.prefs.UserPrefs;
import com.lorvelix.happy.R;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.SwitchButton;

public class SetNotifyActivity extends QDActivity {

    private SwitchButton msgNotifySwitch;
    private SwitchButton msgDetailSwitch;
    private SwitchButton voiceSwitch;
    private SwitchButton vibrateSwitch;
    private SwitchButton nightSwitch;
    private TextView msgDetailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
        getTintManager().setStatusBarTintColor(-1);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_set_notify);

        ((TextView) findViewById(R.id.tv_title)).setText("新消息通知");


        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        msgNotifySwitch = (SwitchButton) findViewById(R.id.switch_new_msg_notify);
        msgDetailSwitch = (SwitchButton) findViewById(R.id.switch_msg_detail);
        voiceSwitch = (SwitchButton) findViewById(R.id.switch_voice);
        vibrateSwitch = (SwitchButton) findViewById(R.id.switch_vibrate);
        nightSwitch = (SwitchButton) findViewById(R.id.switch_night);
        msgDetailText = (TextView) findViewById(R.id.tv_notify_msg_detail);

        // The initial states are set before any listener is attached, so loading them does not
        // call checkListener or write the same values back.
        msgNotifySwitch.setChecked(UserPrefs.getInstance().getBoolean("msg_notify",true));
        msgDetailSwitch.setChecked(UserPrefs.getInstance().getBoolean("msg_detail",true));
        voiceSwitch.setChecked(UserPrefs.getInstance().getBoolean("voice",false));
        vibrateSwitch.setChecked(UserPrefs.getInstance().getBoolean("vibrate",false));
        nightSwitch.setChecked(UserPrefs.getInstance().getBoolean("night",true));

        msgNotifySwitch.setOnCheckedChangeListener(checkListener);
        msgDetailSwitch.setOnCheckedChangeListener(checkListener);
        voiceSwitch.setOnCheckedChangeListener(checkListener);
        vibrateSwitch.setOnCheckedChangeListener(checkListener);
        nightSwitch.setOnCheckedChangeListener(checkListener);

        // Brings the detail row's enabled state in line with the msg_notify value just loaded.
        updateDetailEnabled();

    }

    /**
     * A single listener serves all five switches and tells them apart by reference; a switch that
     * matches none of the branches is ignored.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView == msgNotifySwitch){
                // updateDetailEnabled reads the switch itself rather than the saved pref, so
                // calling it before the write gives the same result.
                updateDetailEnabled();
                UserPrefs.getInstance().putBoolean("msg_notify",isChecked);
            }else if(buttonView == msgDetailSwitch){
                UserPrefs.getInstance().putBoolean("msg_detail",isChecked);
            }else if(buttonView == voiceSwitch){
                UserPrefs.getInstance().putBoolean("voice",isChecked);
            }else if(buttonView == vibrateSwitch){
                UserPrefs.getInstance().putBoolean("vibrate",isChecked);
            }else if(buttonView == nightSwitch){
                UserPrefs.getInstance().putBoolean("night",isChecked);
            }
        }
    };

    /**
     * The detail switch and its label are enabled only while the main notify switch is checked;
     * turning notify off disables both, and turning it on re-enables both.
     */
    private void updateDetailEnabled() {
        if(!msgNotifySwitch.isChecked()){
            msgDetailSwitch.setEnabled(false);
            msgDetailText.setEnabled(false);
        }else {
            msgDetailText.setEnabled(true);
            msgDetailSwitch.setEnabled(true);
        }
    }
}
