package com.elnolor.ecosphere.purifier3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarCompat {

	/**
	 * One static manager is shared by every caller. It is created from the first activity passed
	 * and kept until close() clears it.
	 */
	private static SystemBarTintManager tintManager;

	public static void initSystemBar(Activity activity, int titleColor_res_id) {
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}
		if (tintManager == null) {
			tintManager = new SystemBarTintManager(activity);
		}
		// -1 means no tint. Any other value must be a color resource id.
		if (titleColor_res_id != -1) {
			tintManager.setStatusBarTintResource(titleColor_res_id);
			tintManager.setStatusBarTintEnabled(true);
		} else {
			tintManager.setStatusBarTintEnabled(false);
		}
	}

	public static void close() {
		tintManager = null;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
