/*
 * Lets a layout be shifted as a whole to a given point through its translation.
 */
package com.elnolor.ecosphere.dg726.view;

import com.elnolor.ecosphere.dn720.view.ViewPoint;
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

    /**
     * Translation is relative to the laid-out position, so (0, 0) puts the layout back where
     * layout placed it; vp must not be null.
     */
    public void setFabLoc(ViewPoint vp) {
        setTranslationX(vp.x);
        setTranslationY(vp.y);
    }
}
