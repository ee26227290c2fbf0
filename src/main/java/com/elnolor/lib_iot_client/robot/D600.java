/*
 * Declares a robot model that takes all its behaviour from Slim4_intl, only passing the client,
 * device info and context through.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

public class D600 extends Slim4_intl {

    public D600(IOTClient client, IOTDeviceInfo _iotDeviceInfo, Context context) {
        super(client, _iotDeviceInfo, context);
    }

}
