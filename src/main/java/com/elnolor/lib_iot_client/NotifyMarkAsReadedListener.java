/*
 * Callback reporting whether marking notifications as read succeeded or failed.
 */
package com.elnolor.lib_iot_client;

public interface NotifyMarkAsReadedListener {
    void onMarkOK();

    void onMarkErr(int errId, String err);
}
