/*
 * Builds dialogs for one Context. The Wi-Fi warning dialog is kept in the dialog field, so
 * dissDialog, isShowing and getDialog act on the most recent one or on whatever setDialog put
 * there. The confirm/cancel choice dialog is built with AlertDialog.Builder and is not tracked.
 */
package com.elnolor.ecosphere.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.elnolor.ecosphere.intl.R;

public class DialogHelper {
	private Context mcontext;
	private View contentView;
	public Dialog dialog;

	public DialogHelper(Context context) {
		this.mcontext = context;
	}

	/** error网络问题 */
	public void showDialog_wifi_not_conned() {
		contentView = LayoutInflater.from(mcontext).inflate(
				R.layout.pop_wifi_not_conned, null);
		// Kept in a final local so the button's listener closes the dialog it was built with, even
		// if the dialog field is later replaced.
		final Dialog ownDialog = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
		contentView.findViewById(R.id.sure_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Dismisses the dialog that owns this button.
						if (ownDialog.isShowing()) {
							ownDialog.dismiss();
						}
					}
				});
		dialog = ownDialog;
		dialog.setContentView(contentView);
		// Touches outside do not close it, so the sure button or the back key must be used.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 显示通用对话框
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            内容
	 * @param listener
	 *            确定监听器
	 */
	public void show_Dialog_choice(String title, String msg,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle(title);
		builder.setMessage(msg);
		// The caller's listener runs on confirm. Cancel has a null listener, which only closes the
		// dialog.
		builder.setPositiveButton(mcontext.getString(R.string.determine),
				listener);
		builder.setNegativeButton(mcontext.getString(R.string.cancel), null);
		// This dialog is not stored in the dialog field, so dissDialog and isShowing do not see
		// it.
		builder.show();
	}



	public void dissDialog() {
		// Does nothing if no dialog has been shown or set.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * 得到contentView
	 * 
	 * @return the contentView
	 */
	public View getVv() {
		return contentView;
	}

	/**
	 * 设置contentView
	 * 
	 * @param contentView
	 *            the contentView to set
	 */
	public void setVv(View contentView) {
		this.contentView = contentView;
	}

	/**
	 * 得到dialog
	 * 
	 * @return the dialog
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * 设置dialog
	 * 
	 * @param dialog
	 *            the dialog to set
	 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Callback that receives the clicked view and an info string.
	 */
	public interface SureBtnClick {
		void sure_btn(View v, String info);
	}
}
