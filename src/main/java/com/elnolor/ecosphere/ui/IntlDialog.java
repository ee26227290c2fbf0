/*
 * Builds and shows two centred dialogs that cannot be closed by tapping outside them and that use
 * custom layouts. One has an icon, a message and a tappable action text; the other has a message
 * and a button. Each method creates the dialog and shows it before filling its window with the
 * layout. It then binds the caller's text and a click handler that dismisses the dialog before
 * forwarding the click. Both size the window to the screen width minus a dimension-resource margin
 * and wrap the height.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

/**
 * Intl版本定制弹出框
 */
public class IntlDialog {

	// beta版本提示弹出框
	public static void showBetaDialog(final Activity act, int iconId, String content, String btnText,
			final View.OnClickListener onPoClickListener) {
		// A null activity makes the call a no-op, so no dialog is created.
		if (act == null)
			return;
		final AlertDialog dlg = new AlertDialog.Builder(act, R.style.myCorDialog).create();
		// The custom layout is put into the window only after show(), because showing an
		// AlertDialog installs its default content, which would otherwise replace the custom
		// layout.
		if (!dlg.isShowing()) {
			dlg.show();
		}
		// Taps outside the dialog do not close it, so it goes away through the action view or the
		// back key.
		dlg.setCanceledOnTouchOutside(false);
		// 设置宽度
		Window window = dlg.getWindow();
		if (window != null) {
			window.setContentView(R.layout.betauser_dialog);
			ImageView iv_icon = (ImageView) window.findViewById(com.elnolor.utils.R.id.iv_icon);
			iv_icon.setImageResource(iconId);
			TextView tv_content = (TextView) window.findViewById(com.elnolor.utils.R.id.tv_betauser_content);
			tv_content.setText(content);
			TextView tv_request = (TextView) window.findViewById(R.id.tv_betauser_request);
			tv_request.setText(btnText);
			tv_request.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the caller's listener runs; with a null
					// listener the tap only closes the dialog.
					dlg.dismiss();
					if (onPoClickListener != null) {
						onPoClickListener.onClick(v);
					}
				}
			});

			// 设置显示位置
			WindowManager.LayoutParams params = window.getAttributes();
			Display d = act.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			int margin = act.getResources().getDimensionPixelSize(R.dimen.dimens_80);
			// For example, a 1080 px wide screen with a 240 px margin gives an 840 px wide dialog.
			params.width = d.getWidth() - margin; // 屏幕宽度减去边距
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			// The changed attributes only take effect once they are written back to the window.
			dlg.getWindow().setAttributes(params);
		}
	}

	/**
	 * Works the same way as showBetaDialog, but without an icon, using the gps_dialog layout and a
	 * Button as the action view.
	 */
	public static void showGpsDialog(final Activity act, String content, String btnText, final View.OnClickListener onPoClickListener) {
		if (act == null)
			return;
		final AlertDialog dlg = new AlertDialog.Builder(act, R.style.myCorDialog).create();
		if (!dlg.isShowing()) {
			dlg.show();
		}
		dlg.setCanceledOnTouchOutside(false);
		// 设置宽度
		Window window = dlg.getWindow();
		if (window != null) {
			window.setContentView(com.elnolor.utils.R.layout.gps_dialog);
			TextView tv_content = (TextView) window.findViewById(com.elnolor.utils.R.id.tv_betauser_content);
			tv_content.setText(content);
			Button btn_next = (Button) window.findViewById(com.elnolor.utils.R.id.btn_next);
			btn_next.setText(btnText);
			btn_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					if (onPoClickListener != null) {
						onPoClickListener.onClick(v);
					}
				}
			});

			// 设置显示位置
			WindowManager.LayoutParams params = window.getAttributes();
			Display d = act.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			int margin = act.getResources().getDimensionPixelSize(R.dimen.dimens_80);
			params.width = d.getWidth() - margin; // 屏幕宽度减去边距
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			dlg.getWindow().setAttributes(params);
		}
	}
}
