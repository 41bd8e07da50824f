/*
 * Hosts a TeamCreationFragment in R.id.fragment_container, with a white status bar and dark status
 * icons. start() opens the activity with a bottom transition, and the back key closes it with the
 * ani_bottom_out animation. The fragment gets false under intent_boolean_lazyLoad.
 * onSaveInstanceState has an empty body and does not call super, so the base class saves no state.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.TeamCreationFragment;
import com.lorvelix.util.TransitionUtil;
import com.lorvelix.ui.activity.QDActivity;

public class TeamCreationActivity extends QDActivity {

    private TeamCreationFragment fragment;

    /**
     * Opens the screen from the given activity and applies the bottom entry transition to that
     * caller.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, TeamCreationActivity.class);
        context.startActivity(intent);
        TransitionUtil.transitionBottom(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.activity_select_pictures);
        fragment = new TeamCreationFragment();
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", false);
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment, TeamCreationFragment.class.getName());
        // This commit also goes through if the activity's state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for the back key, so that path reports the event as not consumed. Other keys
        // return super's result.
        boolean onDown = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Called after finish() so the exit uses the bottom-out animation, matching the
                // entry from start().
                overridePendingTransition(0, R.anim.ani_bottom_out);
                break;
            default:
                onDown = super.onKeyDown(keyCode, event);
                break;
        }
        return onDown;
    }

}
