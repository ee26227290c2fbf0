/*
 * Shared string constants: two HTTP request tags and three log tags, one for all logs and the
 * others for the device and MQTT code.
 */
package com.elnolor.lib_iot_client;

public class Constants {
    public static String HTTP_TAG_GetDeviceList = "HTTP_TAG_GetDeviceList";
    public static String HTTP_TAG_CheckDeviceIsOnLine = "HTTP_TAG_CheckDeviceIsOnLine";

    //日志标签
    public static String TAG_All = "all";
    public static String TAG_IOTMqDevice = "IOTMqDevice";
    public static String TAG_MqttTool = "MqttTool";

}
