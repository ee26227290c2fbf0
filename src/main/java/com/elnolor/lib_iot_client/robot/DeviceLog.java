/*
 * Pairs a LogEvent with its numeric time, as filled from Log ctl messages.
 */
package com.elnolor.lib_iot_client.robot;

public class DeviceLog {

    public LogEvent event;
    public long time;
}
