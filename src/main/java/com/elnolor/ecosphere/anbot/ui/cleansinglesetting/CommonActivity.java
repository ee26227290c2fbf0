/*
 * Abstract base activity that hides the soft keyboard when a touch goes down outside the focused
 * EditText. It also offers helpers to move an EditText cursor to the end and to show a
 * network-signal toast. Subclasses must provide initComponent.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.intl.R;

public abstract class CommonActivity extends BaseActivity {

	public int pingTimeoutCount = 10;
	protected boolean hasShowToast = true;

	public abstract void initComponent();

	/**
	 * 点击屏幕空白区域隐藏软键盘
	 * 
	 * @param v
	 *            点击的view
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch lies outside its
		// rectangle from getLocationInWindow. The comparisons are strict, so a touch exactly on an
		// edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 点击EditText意外的区域隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// Focus is cleared after hiding the keyboard so the field no longer holds the
					// cursor.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					v.clearFocus();
				}
			}
			// Down events still go through the normal activity dispatch so the touched view
			// receives them.
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return false;
	}

	/**
	 * 光标调转到末尾
	 * 
	 * @param editText
	 */
	public void setEditTextCursorLast(EditText editText) {
		CharSequence text = editText.getText();
		// Only Spannable text can hold a selection; any other text is left unchanged.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	protected void toast() {
		Toast.makeText(CommonActivity.this, R.string.network_signal_bad,
				Toast.LENGTH_LONG).show();
	}
}
