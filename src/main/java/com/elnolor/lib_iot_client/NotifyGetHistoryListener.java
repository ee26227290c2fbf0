/*
 * Callback receiving fetched notification history, or an error id and message.
 */
package com.elnolor.lib_iot_client;

import java.util.List;

public interface NotifyGetHistoryListener {
    void onResponseOK(List<IOTNotify> notifys);

    void onResponseErr(int errId, String err);
}
