/*
 * Hooks for SDK log lines and HTTP exchange records; both default to doing nothing.
 */
package com.elnolor.lib_iot_client.log;

public abstract class SdkLogListener {
    public void onLog(String tag, String msg){}
    public void onHttpLog(HttpLog log){}
}
