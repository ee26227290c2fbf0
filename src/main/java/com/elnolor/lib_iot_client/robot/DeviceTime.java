/*
 * Holds a device time as a long value together with a tz string.
 */
package com.elnolor.lib_iot_client.robot;

public class DeviceTime {
    public long time;
    public String tz;
}
