/*
 * Shows PublishWishFragment alone in a container, added in onCreate with its class name as the
 * tag; start passes a Role as the role extra.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorvelix.entity.Role;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.fragment.PublishWishFragment;
import com.lorvelix.ui.activity.QDActivity;

public class PublishWishActivity extends QDActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(0xffffffff);
        setStatusBarDarkMode();
        setContentView(R.layout.activity_publish_wish);

        PublishWishFragment publishWishFragment = new PublishWishFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, publishWishFragment, PublishWishFragment.class.getName());
        // commitAllowingStateLoss lets the add go through even after the state has been saved, and
        // accepts that the add may be lost if that saved state is restored.
        ft.commitAllowingStateLoss();
    }

    public static void start(Context context, Role role) {
        Intent intent = new Intent(context, PublishWishActivity.class);
        // putExtra needs Role to match a Serializable or Parcelable overload for this call to
        // compile.
        intent.putExtra("role", role);
        context.startActivity(intent);
    }

}
