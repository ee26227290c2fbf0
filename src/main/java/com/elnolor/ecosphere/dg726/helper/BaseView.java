/*
 * Contract for a view, typed by T, that refreshes itself, sets its title and shows a dialog with
 * confirm and cancel handlers.
 */
package com.elnolor.ecosphere.dg726.helper;

import android.view.View;

import com.elnolor.ecosphere.common.MyDialog;

public interface BaseView<T> {

    void refreshUI();

    void setTitle(String title);

    MyDialog showDialogMsg(String msg, String checkMsg, String title, String iconTag, View.OnClickListener checkLis, View.OnClickListener cancelLis);

}
