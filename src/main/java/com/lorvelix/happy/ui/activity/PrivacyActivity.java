/*
 * Edits two privacy switches, one for appearing nearby and one for the user's room, kept as bits 1
 * and 2 of one int. The switches start from the session user's privacy value, and their listeners
 * change only the local privacyFlags copy. In onDestroy the value is sent to the server once, and
 * only if it differs from the session's value. The session is updated only after the server
 * reports success.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.SwitchButton;

public class PrivacyActivity extends QDActivity{

    private SwitchButton nearSwitch;
    private SwitchButton myRoomSwitch;
    // bit 1: nearby, bit 2: my room
    private int privacyFlags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy);
        getTintManager().setStatusBarTintColor(0);

        ((TextView) findViewById(R.id.tv_title)).setText("隐私");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myRoomSwitch = (SwitchButton) findViewById(R.id.switch_my_room);
        nearSwitch = (SwitchButton) findViewById(R.id.switch_near);

        privacyFlags = UserSession.getUserInfo().privacy;
        // The switches are set before their listeners are attached, so this initial state does not
        // pass through them.
        nearSwitch.setChecked((privacyFlags & 1) == 1);
        myRoomSwitch.setChecked((privacyFlags & 2) == 2);

        myRoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    privacyFlags |= 2;
                } else {
                    // Masking with 1 keeps only the nearby bit; for example, flags 3 become 1.
                    privacyFlags &= 1;
                }
            }
        });

        nearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    privacyFlags |= 1;
                } else {
                    // Masking with 2 keeps only the room bit; for example, flags 3 become 2.
                    privacyFlags &= 2;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Comparing with the session copy means that leaving without changes sends no request.
        if (privacyFlags != UserSession.getUserInfo().privacy) {
            UserDataClient udc = new UserDataClient();
            udc.updateProfileKey("privacy", String.valueOf(privacyFlags), new UICallBack() {
                @Override
                public void onUICallBack(Object data) {
                    handleResult((BaseResult)data);
                }

                public void handleResult(BaseResult result) {
                    if (result != null && result.isSuccess()) {
                        // The session is written only on success; after a failure it keeps the old
                        // value, and that value is what the switches show the next time the screen
                        // opens.
                        UserSession.getUserInfo().privacy = privacyFlags;
                        UserSession.setUserInfo(UserSession.getUserInfo());
                    }
                }
            });
        }
        super.onDestroy();
    }
}
