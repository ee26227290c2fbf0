/*
 * Rotates an ImageView about its center over 500 ms in one of two ways: a view RotateAnimation
 * that keeps its final angle, or an ObjectAnimator on the rotation property.
 */
package com.elnolor.utils;

import android.animation.ObjectAnimator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Animation Utils
 */


public class AnimationUtils {

    /**
     * rotate animation
     * @param view     view
     * @param beginDegrees begin degrees
     * @param endDegrees end degrees
     */
    public static void rotate(ImageView view, int beginDegrees, int endDegrees) {

        RotateAnimation rotateAnimation = new RotateAnimation(beginDegrees, endDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        // setFillAfter keeps the end angle drawn after the animation finishes; the view's own
        // rotation property stays unchanged.
        rotateAnimation.setFillAfter(true);
        view.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    public static void rotateByObjectAnimator(ImageView view, int beginDegrees, int endDegrees) {
        // Animates the real rotation property, so the end angle stays on the view.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view,
                "rotation",
                beginDegrees,
                endDegrees);
        rotate.setDuration(500);
        rotate.start();
    }
}
