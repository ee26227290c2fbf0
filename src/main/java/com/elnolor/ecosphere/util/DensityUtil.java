/*
 * Static helpers that read the current Resources display metrics to get pixel sizes and density.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 11 dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** screen width in px */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** screen height in px */
    public static int getWindowHeigh(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** densityDpi, e.g. 160 or 320 */
    public static int getWindowDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    /** the scale factor, e.g. 1.0 or 2.0 */
    public static float getWindowDensityNotDPI(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
