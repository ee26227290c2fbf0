/*
 * Fade helpers that attach an alpha animation loaded from resources and start it at once.
 * setVisibleAnim fades a view in, and setGoneAnim fades it out.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnolor.ecosphere.intl.R;

public class AnimationUtil {

    public static void setVisibleAnim(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_visible);
        // The view is made visible before the animation starts, so the fade-in can be seen.
        view.setVisibility(View.VISIBLE);
        view.setAnimation(animation);
        animation.startNow();
        view.setVisibility(View.VISIBLE);
    }

    public static void setGoneAnim(Context context,View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_gone);
        view.setAnimation(animation);
        animation.startNow();
        // GONE is set right after starting, so the view's visibility is already GONE while the
        // fade-out runs.
        view.setVisibility(View.GONE);
    }

    public static void showPicture(Context context, View view, View viewCenter) {


    }


    public static void dissPicture(Context context, View view, View viewCenter) {


    }
}
