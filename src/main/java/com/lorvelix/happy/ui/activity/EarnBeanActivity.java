/*
 * Hosts an ActivityFragment in this screen's container and adds a back button that finishes with
 * RESULT_OK. start casts its context to QDActivity and launches for result with request code 1101,
 * so the caller must be a QDActivity that handles that code.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.ActivityFragment;
import com.lorvelix.ui.activity.QDActivity;

/**
 * 赚取豆子
 */
public class EarnBeanActivity extends QDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_f5f5f5));
        setStatusBarDarkMode();
        setContentView(R.layout.activity_earn_bean);
        ActivityFragment fragment = new ActivityFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment, ActivityFragment.class.getName());
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button always reports RESULT_OK, whether or not anything happened
                // inside the fragment.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The cast fails at runtime with ClassCastException for any context that is not a QDActivity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EarnBeanActivity.class);
        ((QDActivity) context).startActivityForResult(intent, 1101);
    }
}
