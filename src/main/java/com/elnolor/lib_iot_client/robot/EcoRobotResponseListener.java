package com.elnolor.lib_iot_client.robot;

/**
 * Result of an asynchronous call: onResult with the value, or onErr with an ErrCode and a text.
 */
public interface EcoRobotResponseListener<T> {
    void onResult(T result);

    void onErr(int errno, String err);
}
