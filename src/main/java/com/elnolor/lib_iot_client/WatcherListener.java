/*
 * Observer for login status and service status changes.
 */
package com.elnolor.lib_iot_client;

public interface WatcherListener {
    public void onLoginStatus(LoginStatus loginStatus);
    public void onServiceStatus(ServiceStatus serviceStatus);
}
