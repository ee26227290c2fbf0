/*
 * Shows a content view in a single PopupWindow that is created lazily and reused: anchored below
 * or above a view, pinned to the bottom, or filling the screen at the center. The drop-down
 * variants read flag_up, which getUpFlag computes from the anchor's screen position, so getUpFlag
 * or setFlag_up must run before them for the upward placement to apply. Touching the content
 * dismisses the window but keeps the instance. The back key dismisses it and clears the field, so
 * the next show builds a fresh window.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnolor.ecosphere.intl.R;

public class PopupShow {

    /**
     * Shared by all show methods; because it is configured only when null, the style of whichever
     * method created it, bottom or center, stays until a back press clears it.
     */
    public PopupWindow mpopupWindow;
    private Context context;
    private View view;



    private void popupShow(View ew) {

        // An existing window is reused as is, so these settings do not replace a center-style
        // configuration left by popupShow_center.
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(context);
            mpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mpopupWindow.setBackgroundDrawable(null);
            // Focusable so the popup receives key events and the back-key listener on the content
            // can fire.
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
            mpopupWindow.setAnimationStyle(R.style.popwin_anim_style);  //设置动画
        }
    }

    private void popupShow_center(View ew) {

        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(context);
            mpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            mpopupWindow.setBackgroundDrawable(null);
            mpopupWindow.setFocusable(true);
            // Touches outside the full-screen window do not dismiss it, unlike the bottom and
            // drop-down style.
            mpopupWindow.setOutsideTouchable(false);

            mpopupWindow.setAnimationStyle(R.style.popwin_anim_alpha_style);  //设置动画
        }
    }


    public View setViewBAsDropDown(View parent, int id) {
        // Inflated without a parent, so the layout resource's root layout params are not applied.
        view = View.inflate(context, id, null);
        popupShow(view);
        mpopupWindow.setContentView(view);
        if (flag_up) {
            int xy[] = new int[2];
            parent.getLocationOnScreen(xy);
            // measure(0, 0) passes UNSPECIFIED specs, giving the content's natural size before it
            // is laid out.
            view.measure(0, 0);
            // Lifts the popup above the anchor: showAsDropDown starts below the anchor, so moving
            // up by the popup height plus the anchor height puts the popup's bottom at the
            // anchor's top; e.g. anchor 100 px and popup 300 px give an offset of -400.
            mpopupWindow.showAsDropDown(parent, 0,
                    -(view.getMeasuredHeight()) - parent.getMeasuredHeight());
        } else {
            mpopupWindow.showAsDropDown(parent);
        }
        mpopupWindow.update();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (null != mpopupWindow && mpopupWindow.isShowing()) {
                    mpopupWindow.dismiss();
                }
                // Returning false leaves the touch to the view's own handling after the dismiss.
                return false;
            }
        });
        view.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mpopupWindow.dismiss();
                    // Cleared so the next show method creates and configures a new window.
                    mpopupWindow = null;
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    public View setView(View parent, View view) {

        popupShow(view);
        mpopupWindow.setContentView(view);
        // Placed at the bottom of the window holding parent, full width from popupShow.
        mpopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (null != mpopupWindow && mpopupWindow.isShowing()) {
                    mpopupWindow.dismiss();
                }
                return false;
            }
        });
        view.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mpopupWindow.dismiss();
                    mpopupWindow = null;
                    return true;
                }
                return false;
            }
        });
        return view;
    }
    private boolean flag_up = false;

    public boolean getUpFlag(View parent, View view) {
        int xy[] = new int[2];
        parent.getLocationOnScreen(xy);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        int height = mDisplay.getHeight();
        view.measure(0, 0);
        // Flips up when the space left below the anchor after the popup is under half the screen;
        // e.g. screen height 1920, popup 400 and anchor top at 1200 give 320 < 960, so up, while
        // an anchor at 200 gives 1320 and stays down.
        if ((height - view.getMeasuredHeight() - xy[1]) < (height / 2)) {
            flag_up = true;
        } else {
            flag_up = false;
        }
        return flag_up;
    }

    public View setViewCenter(View parent, View view) {

        popupShow_center(view);
        mpopupWindow.setContentView(view);
        mpopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        mpopupWindow.update();
        view.setFocusable(true);
        view.setFocusableInTouchMode(false);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (null != mpopupWindow && mpopupWindow.isShowing()) {
                    mpopupWindow.dismiss();
                }
                return false;
            }
        });
        view.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mpopupWindow.dismiss();
                    mpopupWindow = null;
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    public View setViewBAsDropDown(View parent, View view, int w, int h) {

        popupShow(view);
        mpopupWindow.setContentView(view);
        if (flag_up) {
            int xy[] = new int[2];
            parent.getLocationOnScreen(xy);
            view.measure(0, 0);
            mpopupWindow.showAsDropDown(parent, 0,
                    -(view.getMeasuredHeight()) - parent.getMeasuredHeight());
        } else {
            // In the downward case w and h are x and y offsets from the anchor's bottom-left
            // corner; the upward case ignores them.
            mpopupWindow.showAsDropDown(parent, w, h);
        }
        mpopupWindow.update();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (null != mpopupWindow && mpopupWindow.isShowing()) {
                    mpopupWindow.dismiss();
                }
                return false;
            }
        });
        view.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mpopupWindow.dismiss();
                    mpopupWindow = null;
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    public PopupShow(Context context) {
        this.context = context;
    }

    public PopupWindow getMpopupWindow() {
        return mpopupWindow;
    }

    public void setMpopupWindow(PopupWindow mpopupWindow) {
        // A non-null window set here skips popupShow's setup, so it is shown with its own
        // settings.
        this.mpopupWindow = mpopupWindow;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Hides the window but keeps the instance, so the next show reuses its existing settings.
     */
    public void dissmissPop() {
        if (null != getMpopupWindow() && getMpopupWindow().isShowing()) {
            getMpopupWindow().dismiss();
        }
    }

    public boolean isFlag_up() {
        return flag_up;
    }

    public void setFlag_up(boolean flag_up) {
        this.flag_up = flag_up;
    }
}
