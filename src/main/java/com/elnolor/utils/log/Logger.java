/*
 * Log wrappers behind one switch. open is private, starts true and has no setter here, so every
 * call reaches Log.
 */
package com.elnolor.utils.log;

import android.util.Log;

/**
 * 日志工具, one switch for all output
 */
public class Logger {

    private static boolean open = true;

    public static boolean isOpen() {
        return open;
    }

    public static void d(String tag, String msg) {
        if (open) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (open) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (open) Log.e(tag, msg);
    }
}
