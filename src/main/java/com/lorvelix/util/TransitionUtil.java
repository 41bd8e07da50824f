/*
 * Applies paired enter and exit animations when switching activities. Each method must run right
 * after startActivity or finish to affect that transition.
 */
package com.lorvelix.util;

import android.app.Activity;

import com.lorvelix.happy.R;

public class TransitionUtil {
    public static void transitionBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.ani_bottom_in, R.anim.ani_nothing);
    }
    public static void transitionLeft(Activity activity){
        activity.overridePendingTransition(R.anim.ani_left_in, R.anim.ani_right_out);
    }
    public static void transitionRight(Activity activity){
        activity.overridePendingTransition(R.anim.ani_right_in, R.anim.ani_left_out);
    }
}
