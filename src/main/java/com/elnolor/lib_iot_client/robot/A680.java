/*
 * Subclass of AA30 that adds no behavior; its constructor only passes the client, device info and
 * context up.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

/**
 * 空气净化器处理类
 */

public class A680 extends AA30 {
    public A680(IOTClient iotClient, IOTDeviceInfo deviceInfo, Context context) {
        super(iotClient, deviceInfo, context);
    }
}
