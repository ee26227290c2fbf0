/*
 * Client login states: not logged in, logging in, logged in.
 */
package com.elnolor.lib_iot_client;

public enum LoginStatus {
    IOT_CLIENT_LOGIN_ST_NOT_LOGIN,
    IOT_CLIENT_LOGIN_ST_LOGINING,
    IOT_CLIENT_LOGIN_ST_LOGIN_OK;
}
