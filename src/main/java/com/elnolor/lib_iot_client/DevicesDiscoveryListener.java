/*
 * Callback pair that reports each discovered device's info, or an error code with a message.
 */
package com.elnolor.lib_iot_client;

public interface DevicesDiscoveryListener {
    void onDeviceDiscoveried(IOTDeviceInfo randomDeviceInfo);

    void onErr(int errCode, String msg);
}
