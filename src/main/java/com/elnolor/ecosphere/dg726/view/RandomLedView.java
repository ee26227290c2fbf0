package com.elnolor.ecosphere.dg726.view;

import com.elnolor.ecosphere.dn720.view.MyRippleView;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The pulsing ring round the robot image of RandomView.
 */
public class RandomLedView extends MyRippleView {

    public RandomLedView(Context context) {
        super(context);
    }

    public RandomLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomLedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
