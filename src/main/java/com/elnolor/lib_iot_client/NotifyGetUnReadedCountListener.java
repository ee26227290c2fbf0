/*
 * Callback receiving the unread notification count, or an error id and message.
 */
package com.elnolor.lib_iot_client;

public interface NotifyGetUnReadedCountListener {
    void onUnReadCount(int count);

    void onErr(int errId, String err);
}
