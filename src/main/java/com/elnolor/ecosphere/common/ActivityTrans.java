/*
 * Static helpers that set the slide animation for the next activity transition. The in helpers
 * slide the incoming screen from the left or right while the outgoing one uses none_animation. The
 * out helpers keep the incoming screen still and slide the outgoing one away.
 * overridePendingTransition must be called right after startActivity or finish to take effect.
 */
package com.elnolor.ecosphere.common;

import android.app.Activity;

import com.elnolor.ecosphere.intl.R;

public class ActivityTrans {

    public static void rightInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.none_animation);
    }

    public static void leftInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.none_animation);
    }

    public static void rightOutAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.none_animation, R.anim.slide_right_out);
    }

    public static void leftOutAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.none_animation, R.anim.slide_left_out);
    }
}
