/*
 * Presenter contract that splits data loading into a one-time fetch and a later fetch needing a
 * Context.
 */
package com.elnolor.ecosphere.dn720.helper;

import android.content.Context;

public interface BasePresenter {
    /**
     * 获取某些初始化的信息，只获取一次
     */
    void getInitData();

    /**
     * 获取需要延迟才能获取到的数据信息
     */
    void getDataDelay(Context context);
}
