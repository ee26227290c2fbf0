/*
 * Declares a robot model with all behaviour inherited from DR920; the constructor just hands its
 * arguments to it.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

public class DE33 extends DR920 {

    public DE33(IOTClient client, IOTDeviceInfo _iotDeviceInfo, Context context) {
        super(client, _iotDeviceInfo, context);
    }


}
