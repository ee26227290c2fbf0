/*
 * position starts as a non-null Position, and isValid defaults to true.
 */
package com.elnolor.lib_iot_client.robot;

public class DevicePosition {

    public Position position = new Position();
    public int angle;
    public boolean isValid = true;
}
