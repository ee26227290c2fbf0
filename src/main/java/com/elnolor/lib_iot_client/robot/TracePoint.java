/*
 * Serializable trace point: float coordinates, a byte type and a flag for linking to the previous
 * point.
 */
package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;

public class TracePoint implements Serializable{
    public float x;
    public float y;
    public byte type;
    public boolean connectedWithPrevious;

}
