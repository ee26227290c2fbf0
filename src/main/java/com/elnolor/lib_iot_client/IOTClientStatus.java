/*
 * Client connection states, from UNLOGIN through CONNECTING to CONNECTED.
 */
package com.elnolor.lib_iot_client;

public enum IOTClientStatus {
    UNLOGIN,
    CONNECTING,
    CONNECTED;
}
