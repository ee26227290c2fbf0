/*
 * Status callbacks for the client: connecting, connected, and unLogin with an UnLoginType.
 */
package com.elnolor.lib_iot_client;

/**
 * 向用户通知底层所处的状态
 */

public interface IOTClientStatusListener {

    /**
     * 正在连接
     */
    void connecting();

    /**
     * 连接成功
     */
    void connected();

    void unLogin(UnLoginType type);
}
