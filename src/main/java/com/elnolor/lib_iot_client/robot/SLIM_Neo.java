/*
 * Slim variant that adds nothing; the constructor only passes its arguments through, so all
 * behaviour comes from Slim.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

public class SLIM_Neo extends Slim{
    public SLIM_Neo(IOTClient iotClient, IOTDeviceInfo deviceInfo, Context context) {
        super(iotClient, deviceInfo, context);
    }
}
