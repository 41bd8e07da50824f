/*
 * Hosts a picture-picking fragment and returns its choice to the caller through
 * startActivityForResult. The static starters pack the mode and title-bar colour into the intent,
 * and the activity starter also adds the limits and the already-selected images. onCreate copies
 * all of these extras into the fragment's arguments. Opening slides in from the bottom, and the
 * back key closes the screen with the matching bottom-out animation.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.SelectPicturesFragment;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.TransitionUtil;

import java.util.ArrayList;

public class SelectPicturesActivity extends QDActivity {
    private SelectPicturesFragment fragment;

    public static final void startSelectPictures(Activity activity, int requestCode, int mode, int maxSize, int select_size, ArrayList<ImageInfo> selectPics) {
        Intent intent = new Intent(activity, SelectPicturesActivity.class);
        intent.putExtra("mode", mode);
        // The activity starter always uses the default bar colour; only the fragment path can
        // choose another.
        intent.putExtra("bar_color", R.color.select_pic_title_bar);
        intent.putParcelableArrayListExtra("selected_pics", selectPics);
        intent.putExtra("maxSize", maxSize);
        intent.putExtra("selected_size", select_size);
        activity.startActivityForResult(intent, requestCode);
        TransitionUtil.transitionBottom(activity);
    }

    public static final void startFromFragment(Fragment fragment, int requestCode, int mode) {
        startFromFragmentWithColor(fragment, requestCode, mode, R.color.select_pic_title_bar);
    }

    public static final void startFromFragmentWithColor(Fragment fragment, int requestCode, int mode, int barColor) {
        Intent intent = createIntent(fragment.getActivity(), mode, barColor);
        fragment.startActivityForResult(intent, requestCode);
        TransitionUtil.transitionBottom(fragment.getActivity());
    }

    /**
     * Pickers started from a fragment carry only the mode and bar colour, so no limits or
     * preselected pictures are passed.
     */
    private static final Intent createIntent(Activity activity, int mode, int barColor) {
        Intent intent = new Intent(activity, SelectPicturesActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("bar_color", barColor);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarDarkMode();
        setContentView(R.layout.activity_select_pictures);
        fragment = new SelectPicturesFragment();
        Bundle bundle = new Bundle();
        // Set before putAll, so an intent extra with the same key overrides this default.
        bundle.putBoolean("intent_boolean_lazyLoad", false);
        if (getIntent().getExtras() != null)
            bundle.putAll(getIntent().getExtras());
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment, SelectPicturesFragment.class.getName());
        // The fragment is added on every onCreate, with state loss allowed; no saved fragment is
        // looked up first.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Lets the fragment recompute its list height whenever the window gains or loses focus.
        if (fragment != null)
            fragment.adjustListHeight(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode = "+requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes with the bottom-out animation, mirroring the bottom slide used on
            // start, in place of the default back handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, R.anim.ani_bottom_out);
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
