package com.elnolor.lib_iot_client.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The library's log. isTest is true for a debuggable app (set by init); it also turns on the
 * SDK debug output (LoginBusiness.init).
 */
public class SLog {
    public static boolean isTest = false;

    public static void init(Context context) {
        isTest = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (isTest) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isTest) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
