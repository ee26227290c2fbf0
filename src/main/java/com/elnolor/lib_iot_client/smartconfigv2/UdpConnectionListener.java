/*
 * Callbacks for a UDP exchange: each reply with its sender, or a failure code and message.
 */
package com.elnolor.lib_iot_client.smartconfigv2;

import java.net.SocketAddress;

public interface UdpConnectionListener {
    public void onDataReceive(String data, SocketAddress socketAddress);
    public void onFail(int code, String error);
}
