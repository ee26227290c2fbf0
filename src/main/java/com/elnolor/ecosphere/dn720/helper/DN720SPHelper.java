/*
 * Stores string settings in a single SharedPreferences file, "SETTING_Infos", opened lazily from
 * the application instance in private mode (0). Missing keys read back as "".
 */
package com.elnolor.ecosphere.dn720.helper;

import android.content.SharedPreferences;

import com.elnolor.ecosphere.common.GlobalApplication;

/**
 * dn720私有化一个
 */
public class DN720SPHelper {
    public static final String SETTING_INFOS = "SETTING_Infos";
    /**
     * Opened on first use by either method and then reused for every later call.
     */
    private static SharedPreferences settings;

    public static void saveString(String tag, String value) {
        if (settings == null)
            settings = GlobalApplication.instance().getSharedPreferences(SETTING_INFOS, 0);
        // commit writes synchronously and returns a success flag, which is ignored here.
        settings.edit().putString(tag, value).commit();
    }

    public static String getString(String tag) {
        if (settings == null)
            settings = GlobalApplication.instance().getSharedPreferences(SETTING_INFOS, 0);
        return settings.getString(tag, "");
    }
}
