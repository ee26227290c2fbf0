/*
 * Lets a ViewPoint drive position: setFabLoc copies its x and y into translation, so an
 * ObjectAnimator on property "fabLoc" moves the layout along evaluated points.
 */
package com.elnolor.ecosphere.dn720.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RandomSpotLayout extends RelativeLayout {
    public RandomSpotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RandomSpotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomSpotLayout(Context context) {
        super(context);
    }
    public void setFabLoc(ViewPoint newLoc) {
        setTranslationX(newLoc.x);
        setTranslationY(newLoc.y);
    }
}
