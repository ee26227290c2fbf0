/*
 * View contract for screens: set a title, show a two-button dialog and return it, and refresh the
 * UI.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.view.View;

import com.elnolor.ecosphere.common.MyDialog;

public interface BaseView<T> {

    void setTitle(String title);

    MyDialog showDialogMsg(String title, String msg, String okTxt, String cancelTxt, View.OnClickListener okListener, View.OnClickListener cancelListener);

    void refreshUI();
}
