/*
 * Base activity that hides the soft keyboard and clears focus when a press lands outside the
 * focused EditText. dispatchTouchEvent checks each ACTION_DOWN with isShouldHideInput before
 * passing it on. Subclasses supply initComponent and may use the cursor and toast helpers.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.content.Context;
import android.text.Editable;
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

    /**
     * 设置文本焦点为文本尾部
     */
    public void setEditTextCursorLast(EditText editText) {
        Editable editable = editText.getText();
        // If the text is not Spannable, the cursor is left where it is.
        if (editable instanceof Spannable) {
            Spannable spannable = (Spannable) editable;
            Selection.setSelection(spannable, editable.length());
        }
    }

    /**
     * @Title: initComponent
     * @Description ( 初始化控件 ).
     */
    public abstract void initComponent();

    /**
     * 是否显示过吐司
     */
    protected boolean hasShowToast = true;
    /**
     * @Title: toast
     * @Description ( 吐司，显示网络信号不佳 ).
     */
    protected void toast() {
        Toast.makeText(this,  R.string.network_signal_bad, Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断点击的点是否在输入框之外
     *
     * @param v 焦点所在view
     * @param event 点击事件
     * @return 焦点view是输入框且点击位置在其外部则返回true，否则返回false
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are tested with strict inequalities in window coordinates, so a touch exactly
            // on an edge counts as outside; a field at left 100, top 200, 300 wide and 50 high
            // keeps the keyboard only for 100 < x < 400 and 200 < y < 250, so x = 400 hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击位置在输入框内不做处理，返回false
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 重写dispatchTouchEvent，判断点击位置是否在输入框内，如果不在，
     * 则隐藏键盘以及清除焦点
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // v cannot be null here, because isShouldHideInput returns true only for a focused
                // EditText.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                }
            }
            // The press is still delivered after the keyboard is hidden, so the touched view
            // receives it.
            return super.dispatchTouchEvent(ev);
        }
        // 非按下事件直接交给窗口分发
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return false;
    }

}
