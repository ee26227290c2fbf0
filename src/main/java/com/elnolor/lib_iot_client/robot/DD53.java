/*
 * Declares a robot model with all behaviour inherited from DG720; the constructor just hands its
 * arguments to it.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

public class DD53 extends DG720 {


    public DD53(IOTClient client, IOTDeviceInfo _iotDeviceInfo, Context context) {
        super(client, _iotDeviceInfo, context);
    }


}
