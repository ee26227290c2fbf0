/*
 * Serves as the abstract base for screens with text input. On each new touch it hides the soft
 * keyboard and clears focus when the touch falls outside the focused EditText, and on back it
 * cancels the shared AnimationDialog. It also offers helpers to check whether a service class is
 * running and to move an EditText caret to the end. Subclasses supply initializes_Ccomponent.
 */
package com.elnolor.ecosphere.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnolor.ecosphere.common.AnimationDialog;

import java.util.List;

public abstract class CommonActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void initializes_Ccomponent();

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle.
     * Edges count as outside. Example: left 10, top 20, width 100, height 40 counts as inside only
     * for 10 < x < 110 and 20 < y < 60, so x = 10 is outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {
                    0,
                    0
            };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // point is inside view
                return false;
            } else {
                // point is outside view
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查服务是否正在运行
     *
     * @param serviceName className
     * @return true-运行中, false-未运行
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM
                .getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard. The event still goes through super so views
        // receive the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hideSoftInputFromWindow and clearFocus run only when the input method service is
                // available.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which may already have finished the activity.
        AnimationDialog.getInstance().cancle(this);

    }


    /**
     * EditText text is normally Spannable. For "abc" the caret moves to position 3, after the last
     * character.
     */
    public void setEditTextCursorLast(EditText editText) {
        CharSequence charSequence = editText.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText,charSequence.length());
        }
    }

}
