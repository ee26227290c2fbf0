/*
 * Callback that gets the result in onResponse, or an error number and text in onErr.
 */
package com.elnolor.lib_iot_client;

public interface IOTResponseListener<T> {
    void onResponse(T response);

    void onErr(int errno, String err);
}
