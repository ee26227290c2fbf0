package com.elnolor.ecosphere.purifier3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnolor.ecosphere.intl.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarCompat {

	public static void initSystemBar(Activity activity, int titleColor_res_id) {
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(activity, true);
		}
		// Each window keeps its own manager, so every activity tints its own status bar and none
		// is held after it is gone.
		View decorView = activity.getWindow().getDecorView();
		SystemBarTintManager tintManager = (SystemBarTintManager) decorView.getTag(R.id.status_bar_tint);
		if (tintManager == null) {
			tintManager = new SystemBarTintManager(activity);
			decorView.setTag(R.id.status_bar_tint, tintManager);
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
		// The manager goes with its window, so nothing is left to clear.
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
