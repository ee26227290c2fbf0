/*
 * Callback receiving incoming notifications, or an error id and message.
 */
package com.elnolor.lib_iot_client;

/**
 * Notify监听器
 *
 */
public interface NotifyListener {
    void onNotify(IOTNotify notify);

    void onErr(int errId, String err);
}
