/*
 * Mutable holder tying a TextView to its RelativeLayout parameters, plus an id and an x, y
 * position.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class purfier_point {
    public TextView showPoint = null;
    public RelativeLayout.LayoutParams layoutParamsshowView = null;
    public int id;
    public int x;
    public int y;
    public purfier_point() {
        this.showPoint = null;
        // The parameters are created here with wrap-content in both directions, so they are never
        // null, while showPoint starts null.
        this.layoutParamsshowView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return;
    }

}
