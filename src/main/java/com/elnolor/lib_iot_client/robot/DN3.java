/*
 * Behaves as DE5G except that oneTimeTracePointCount is set to 799 once the DE5G constructor has
 * finished.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

public class DN3 extends DE5G {


    public DN3(IOTClient iotClient, IOTDeviceInfo iotDeviceInfo, Context context) {
        super(iotClient, iotDeviceInfo, context);
        oneTimeTracePointCount = 799;

    }
}
