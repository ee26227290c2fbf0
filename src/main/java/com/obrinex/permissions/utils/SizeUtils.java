/*
 * Gives the width in pixels from the context's display metrics, which follows the current
 * orientation.
 */
package com.obrinex.permissions.utils;

import android.content.Context;

/**
 * 尺寸工具
 */
public class SizeUtils {

    /**
     * 屏幕宽度(px)
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
