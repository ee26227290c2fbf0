/*
 * Callback fired when the user cancels a cancelable progress dialog.
 */
package com.elnolor.network.progress;

/**
 * 监听progressDialog取消时，回调取消加载事件
 */

public interface ProgressCancelListener {
    void onCancelProgress();
}
