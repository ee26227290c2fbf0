/*
 * Contract for presenters that load initial data and later data needing a Context.
 */
package com.elnolor.ecosphere.dg726.helper;

import android.content.Context;

public interface BasePresenter {
    //初始化数据
    void getInitData();

    //获取延迟数据
    void getDataDelay(Context context);
}
