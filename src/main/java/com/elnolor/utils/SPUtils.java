/*
 * Reads and writes booleans in its own private SharedPreferences file, separate from the library's
 * settings file; apply updates memory at once, so a get right after a put already sees the value.
 */
package com.elnolor.utils;

import android.content.Context;

/**
 * SharedPreferences 工具
 */
public class SPUtils {

    private static final String FILE_NAME = "elnolor_utils";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
