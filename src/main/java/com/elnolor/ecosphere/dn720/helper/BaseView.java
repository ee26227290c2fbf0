/*
 * View contract a presenter drives: set the title, redraw the UI, and show a two-button dialog,
 * getting the MyDialog back.
 */
package com.elnolor.ecosphere.dn720.helper;

import android.view.View;

import com.elnolor.ecosphere.common.MyDialog;

public interface BaseView<T> {
    void setTitle(String title);
    void refreshUI();
    MyDialog showDialogMsg(String content, String pLeftBtn, String pRightBtn,
                             String title, View.OnClickListener pClicklistener,
                             View.OnClickListener pClicklistener2);
}
