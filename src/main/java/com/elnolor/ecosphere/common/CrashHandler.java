/*
 * A single CrashHandler replaces the thread default uncaught-exception handler when init is
 * called, keeping the previous handler so it can fall back to it. On a crash it formats the
 * throwable and its cause chain into text, then ends the app through GlobalApplication.exit when
 * the context has that type. init must run before any crash, because the handler reads mContext.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elnolor.ecosphere.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	/**
	 * Created eagerly when the class loads; every caller shares this object through getInstance.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private RequestQueue mQueue;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		this.mContext = ctx;
		mQueue = Volley.newRequestQueue(mContext);

		// The previous handler must be read before this object is installed; reversing the order
		// would store this handler itself and make the delegation call back into it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Looks for crash.txt in a folder named after the package on external storage, and passes
		// its contents to FileUtils.readInStream if the file exists.
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + mContext.getPackageName() + File.separator
				+ "crash.txt");

		if (f.exists()) {
			try {
				InputStream crashInfo = new FileInputStream(f);
				FileUtils.readInStream(crashInfo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable; only then does the crash go to
		// the saved handler and the process get killed. Otherwise the app exits only when mContext
		// is a GlobalApplication.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
			Process.killProcess(Process.myPid());
			System.exit(1);
		} else {

			if (mContext instanceof GlobalApplication)
				((GlobalApplication) mContext).exit();
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		getCrashInfo(ex);

		String s = Build.MODEL + "," + Build.VERSION.RELEASE + ",";

		return true;
	}

	private String getCurrentVersion() {
		String ver = "";
		// Returns the installed versionName, or "" if the package lookup fails; a null versionName
		// gives the text "null".
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver += pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}

	private String getCrashInfo(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Throwable ca = e.getCause();
		// After the main trace, each nested cause's trace is printed in turn until getCause
		// returns null.
		while (ca != null) {
			ca.printStackTrace(pw);
			ca = ca.getCause();
		}
		// Closing flushes the PrintWriter, so the StringWriter holds the full text before it is
		// read.
		pw.close();
		return sw.toString();
	}

}
