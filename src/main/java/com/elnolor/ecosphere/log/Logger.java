/*
 * Gates android.util.Log behind one shared static flag: each level method forwards tag and message
 * only while open() has set the flag and close() has not cleared it.
 */
package com.elnolor.ecosphere.log;

import android.util.Log;

public class Logger {
	/**
	 * Public and non-final, so callers can also toggle it directly.
	 */
	public static boolean switcher = false;
	
	public static void d(String tag, String msg) {
		if (switcher) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (switcher) {
			Log.i(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if (switcher) {
			Log.v(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (switcher) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (switcher) {
			Log.e(tag, msg);
		}
	}
	
	public static void open() {
		switcher = true;
	}
	
	public static void close() {
		switcher = false;
	}
}
