/*
 * Wraps android.util.Log so that a call is written only when the static threshold LEVEL is at or
 * below that call's severity. The constants order severities from VERBOSE (1) up to NOTHING (6).
 * With the default LEVEL of ERROR, only the e overloads reach the log, and setting LEVEL to
 * NOTHING silences every method, since none checks against 6.
 */
package com.elnolor.ecosphere.util;

import android.util.Log;

public class LogUtil{
	/**
	 * Public and mutable, so changing it at runtime affects every later call from anywhere in the
	 * app.
	 */
	public static int LEVEL = LogUtil.ERROR;

	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int NOTHING = 6;
	
	
	public static void v(String tag, String msg) {
		if (LEVEL <= VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LEVEL <= DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LEVEL <= INFO) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LEVEL <= WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LEVEL <= ERROR) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Logs only the throwable, with no message, under the same WARN threshold as the other w
	 * overloads.
	 */
	public static void w(String tag, Throwable tr) {
		if (LEVEL <= WARN) {
			Log.w(tag, tr);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (LEVEL <= VERBOSE) {
			Log.v(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (LEVEL <= DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (LEVEL <= INFO) {
			Log.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (LEVEL <= WARN) {
			Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LEVEL <= ERROR) {
			Log.e(tag, msg, tr);
		}
	}
}
