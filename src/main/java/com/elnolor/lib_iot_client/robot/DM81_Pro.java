/*
 * Adds nothing to DM81: the class only passes its constructor arguments up and inherits all
 * behavior.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

public class DM81_Pro extends DM81 {
    public DM81_Pro(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context context) {
        super(iotClient, iotDeviceInfo, context);
    }
}
