/*
 * Callback that reports whether a device is online, as a boolean.
 */
package com.elnolor.lib_iot_client;

/**
 * 判读设备是否在线的回调
 *
 */
public interface IsOnLineListener {
    void isOnLine(boolean isOnLine);
}
