/*
 * Callbacks that report connection closes, reconnect attempts and their results, and an Rmsg
 * authentication failure.
 */
package com.elnolor.lib_iot_client.interfaces_private;

public interface ConnectionStatusListener {
    void OnConnectionClosed();

    void OnConnectionClosedOnError();

    void OnReconnectingIn();

    void OnReconnectionSuccessful();

    void OnReconnectionFailed();

    void OnRmsgAuthFail();
}
