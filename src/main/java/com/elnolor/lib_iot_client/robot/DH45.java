/*
 * Behaves exactly as DH43, passing its constructor arguments straight through and overriding
 * nothing.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

public class DH45 extends DH43 {
    public DH45(IOTClient iotClient, IOTDeviceInfo deviceInfo, Context context) {
        super(iotClient, deviceInfo, context);
    }
}
