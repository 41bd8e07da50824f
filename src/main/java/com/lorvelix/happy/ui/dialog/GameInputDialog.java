/*
 * A full-screen, undimmed dialog that hosts a CommonInputViewController in its view container,
 * keeping the soft keyboard visible and panning the window above it. The controller is created in
 * the constructor, so setListener can reach it before the dialog is built. It is attached to the
 * container in onCreate and shown again each time the dialog is shown.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.chat.CommonInputViewController;

public class GameInputDialog extends Dialog {

    private Context context;
    private CommonInputViewController gameInputPanel;
    private ViewGroup container;

    public GameInputDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        gameInputPanel = new CommonInputViewController();
        // The same keyboard mode is set again in onCreate and in show.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_game_input);
        // A zero dim amount leaves what is behind the dialog fully visible.
        getWindow().setDimAmount(0);
        container = (ViewGroup) findViewById(R.id.view_container);
        gameInputPanel.attach(context, container);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        gameInputPanel.setClickEnabled(true);
    }

    /**
     * Uses the controller attached in onCreate: it shows the panel, then mentions the given user
     * in it.
     */
    public void updateUser(UserInfo user){
        gameInputPanel.show2();
        gameInputPanel.mentionUser(user);
    }

    public void setListener(CommonInputViewController.InputListener listener){
        gameInputPanel.setCallback(listener);
    }

    @Override
    public void show() {
        super.show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Posted to the decor view so the panel is shown after the window has been shown.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                gameInputPanel.show2();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
