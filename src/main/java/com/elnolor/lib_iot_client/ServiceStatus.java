/*
 * Service states of the client: offline, connecting, online.
 */
package com.elnolor.lib_iot_client;

public enum ServiceStatus {
    IOT_CLIENT_SERVICE_ST_OFFLINE,
    IOT_CLIENT_SERVICE_ST_CONNECTING,
    IOT_CLIENT_SERVICE_ST_ONLINE;
}
