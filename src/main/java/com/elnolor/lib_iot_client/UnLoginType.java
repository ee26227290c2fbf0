/*
 * Reasons a client is not logged in: never logged in, timeout, reconnect or auth failure, or
 * logout.
 */
package com.elnolor.lib_iot_client;

public enum UnLoginType
{
	NOT_LOGIN,
    RMSG_CONNECT_TIMEOUT,
    RECONNECT_FAIL,
    AUTH_FAIL,
    LOGIN_OUT;
}
