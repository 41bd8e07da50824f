/*
 * Hosts a TeamEditorFragment in R.id.fragment_container, with a white status bar and dark status
 * icons. start() puts team_id, team_name and cover_url into the intent and opens the screen with a
 * bottom transition. onCreate copies every intent extra into the fragment arguments, next to a
 * false intent_boolean_lazyLoad flag. The back key finishes the activity with the ani_bottom_out
 * animation. onSaveInstanceState has an empty body and does not call super.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.TeamEditorFragment;
import com.lorvelix.util.TransitionUtil;
import com.lorvelix.ui.activity.QDActivity;

public class TeamEditorActivity extends QDActivity {

    /**
     * Each caller must pass the team's id, name and cover URL. The fragment receives them under
     * these same keys.
     */
    public static void start(Activity context, long team_id, String team_name, String cover_url) {
        Intent intent = new Intent(context, TeamEditorActivity.class);
        intent.putExtra("team_id", team_id);
        intent.putExtra("team_name", team_name);
        intent.putExtra("cover_url", cover_url);
        context.startActivity(intent);
        TransitionUtil.transitionBottom(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.activity_team_base);
        TeamEditorFragment fragment = new TeamEditorFragment();
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", false);
        // Runs after the lazyLoad flag is set, so an intent extra with that key would replace the
        // flag. When the screen is opened through start(), the extras always hold the three team
        // values.
        args.putAll(getIntent().getExtras());
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment, TeamEditorFragment.class.getName());
        // This commit also goes through if the activity's state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for the back key, which closes the screen with a bottom-out animation after
        // finish(). Other keys return super's result.
        boolean onDown = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, R.anim.ani_bottom_out);
                break;
            default:
                onDown = super.onKeyDown(keyCode, event);
                break;
        }
        return onDown;
    }
}
