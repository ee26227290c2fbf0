/*
 * Optional debug hooks for received, sent and collected data; each defaults to doing nothing.
 */
package com.elnolor.lib_iot_client.interfaces_private;

public abstract class RmsgDebugListener {
    public void onReceive(String data){}
    public void onSend(String data){}
    public void onCollect(String data){}
}
