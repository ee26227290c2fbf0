/*
 * Minimal presenter contract with two data-loading entry points, extended by
 * ControllerContact.Presenter.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;

public interface BasePresenter {

    void getInitData();

    void getDataDelay(Context context);
}
