/*
 * Static shortcuts over DensityUtil and IfNetworkConnection, plus sp-to-pixel conversion and
 * random name generation.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;

import java.util.Random;

public class ElnolorUtil {
    private static final String NAME_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /**
     * Same result as dp2px, since both delegate to DensityUtil.dip2px.
     */
    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, and the same +0.5 rounding applies: 14 sp
        // at scaledDensity 2.0 is 28.5 before the cast, giving 28.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** screen width in px */
    public static int getWidth(Context context) {
        return DensityUtil.getWindowWidth(context);
    }

    /** screen height in px */
    public static int getHeight(Context context) {
        return DensityUtil.getWindowHeigh(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return IfNetworkConnection.ifNetworkConnection(context);
    }

    /** a random name of len lower-case letters and digits (new schedules) */
    public static String getRandomName(int len) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Each character is picked uniformly from the 36 in NAME_CHARS. A len of 0 or below
            // skips the loop and returns an empty string.
            sb.append(NAME_CHARS.charAt(random.nextInt(NAME_CHARS.length())));
        }
        return sb.toString();
    }
}
