/*
 * Generic callback that receives either a typed result or an error number and message.
 */
package com.elnolor.lib_iot_client.interfaces_private;

public interface IOTCommonListener<T> {
    void onSuccess(T t);

    void onFail(int errno, String error);
}
