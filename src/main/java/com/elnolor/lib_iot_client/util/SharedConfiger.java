/*
 * Reads and writes the library's settings as strings, longs and ints in one private
 * SharedPreferences file. Each call looks the file up again through the given Context. Every write
 * uses apply, so the value is in memory at once and reaches disk later.
 */
package com.elnolor.lib_iot_client.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored settings (keys in api.ParamKey and a few more), in one SharedPreferences file.
 */
public class SharedConfiger {
    private static final String NAME = "iot_client_config";

    /**
     * Private mode means only this app can open the file. Every method goes through here, so all
     * of them share the one file name.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key has never been saved.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveLongValue(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void saveIntValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
